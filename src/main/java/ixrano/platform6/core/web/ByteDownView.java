/*
 * A Spring MVC view that sends the model's "byte" array as a file attachment named from the
 * model's "name".
 */
package ixrano.platform6.core.web;

import ixrano.platform6.commons.utils.FileUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.view.AbstractView;

/**
 * 视图 byte.down：把模型中的 byte（byte[]）作为名为 name 的附件下载.
 */
@Component("byte.down")
public class ByteDownView extends AbstractView
{
    /**
     * The default octet-stream type is applied in render through getContentType.
     */
    public ByteDownView()
    {
        setContentType("application/octet-stream");
    }

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        byte[] bytes = (byte[]) model.get("byte");
        // The User-Agent header is passed to FileUtil.getFileName along with the raw name. The
        // result fills both the filename and filename* parameters.
        String name = FileUtil.getFileName((String) model.get("name"), request.getHeader("User-Agent"));
        response.setContentType(getContentType());
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
        // The length is taken from the array. If the model has no "byte" entry, bytes is null and
        // this line throws.
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
