/*
 * Finds permission-marked tags in a JSP by plain text matching. readPage loads the raw page source
 * from the servlet context, and findMarked pulls {id, marker value} pairs from opening tags.
 * getAllComponentOfPage turns the data-grid pairs into SysPermissionResource entries behind a
 * PermComRepositoryI.
 */
package ixrano.platform6.api.syspermissionresource.scantags;

import ixrano.platform6.api.syspermissionresource.dto.SysPermissionResource;
import ixrano.platform6.api.syspermissionresource.scantags.permcominterface.PermComRepositoryI;
import ixrano.platform6.core.spring.SpringFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.context.WebApplicationContext;

/**
 * 扫描页面（JSP）上受权限控制的组件.
 * <p>
 * 页面地址为相对 web 应用根目录的 .jsp，或视图名（/WEB-INF/views/视图名.jsp）。
 * 组件以属性标记：data-perm="名称"（页面组件）、data-perm-grid="名称"（数据表格），组件的 id 属性为其编码。
 */
public class PermissionComponentUtil
{
    /** 页面组件的标记属性 */
    public static final String COMPONENT = "data-perm";

    /** 数据表格的标记属性 */
    public static final String DATAGRID = "data-perm-grid";

    /**
     * Matches one opening tag, from '<' and a letter up to the first '>'; closing tags and
     * comments are not matched.
     */
    private static final Pattern TAG = Pattern.compile("<[a-zA-Z][^>]*>");

    /**
     * The id must be written in double quotes and preceded by whitespace.
     */
    private static final Pattern ID = Pattern.compile("\\sid=\"([^\"]*)\"");

    public static PermComRepositoryI getAllComponentOfPage(String pageUrl)
    {
        String page = readPage(pageUrl);
        final List<SysPermissionResource> grids = new ArrayList<SysPermissionResource>();
        // A missing page is scanned as empty text, so it yields no grids rather than an error.
        for (String[] marked : findMarked(page == null ? "" : page, DATAGRID))
        {
            SysPermissionResource grid = new SysPermissionResource();
            grid.setDatagrid(marked[0]);
            grid.setName(marked[1]);
            grids.add(grid);
        }
        // The same list instance is returned on every call.
        return new PermComRepositoryI()
        {
            @Override
            public List<SysPermissionResource> getPermResourceWithDataGrid()
            {
                return grids;
            }
        };
    }

    /** 页面的 JSP 内容，没有该页面时为 null */
    public static String readPage(String pageUrl)
    {
        // For example, "sys/menu.jsp" reads "/sys/menu.jsp", and "sys/menu" reads
        // "/WEB-INF/views/sys/menu.jsp".
        String path = pageUrl.endsWith(".jsp") ? "/" + pageUrl : "/WEB-INF/views/" + pageUrl + ".jsp";
        // The application context must be a WebApplicationContext, otherwise the cast fails.
        try (InputStream in = ((WebApplicationContext) SpringFactory.getApplicationContext()).getServletContext().getResourceAsStream(path))
        {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** 带标记属性的标签：{id, 标记的值} */
    public static List<String[]> findMarked(String page, String attribute)
    {
        List<String[]> found = new ArrayList<String[]>();
        // The attribute name goes into the regex unescaped, and '=' must follow it directly, so
        // "data-perm" does not match a data-perm-grid attribute.
        Pattern marker = Pattern.compile("\\s" + attribute + "=\"([^\"]*)\"");
        Matcher tag = TAG.matcher(page);
        while (tag.find())
        {
            Matcher value = marker.matcher(tag.group());
            Matcher id = ID.matcher(tag.group());
            // Tags lacking either the marker or an id are dropped. For example, <table id="g1"
            // data-perm-grid="Orders"> adds {"g1", "Orders"}.
            if (value.find() && id.find())
            {
                found.add(new String[] {id.group(1), value.group(1)});
            }
        }
        return found;
    }
}
