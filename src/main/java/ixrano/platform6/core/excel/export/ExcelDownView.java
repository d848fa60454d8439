/*
 * Spring view bean that takes the ExcelExport stored under the model key export, builds its
 * workbook, and streams it to the response as an .xls attachment. When the key is missing it
 * answers 204 with no body.
 */
package ixrano.platform6.core.excel.export;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.view.AbstractView;

/**
 * 视图 excel.down：把模型中 export 的工作簿作为 .xls 附件下载.
 */
@Component("excel.down")
public class ExcelDownView extends AbstractView {

    public ExcelDownView() {
        setContentType("application/vnd.ms-excel");
    }

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ExcelExport export = (ExcelExport) model.get("export");
        if (export == null) {
            // 查询失败时没有可导出的内容
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        Workbook workbook = export.exportData();
        // URLEncoder turns a space into +, which is form encoding, so it is rewritten to %20: the
        // name "a b" becomes "a%20b.xls".
        String name = URLEncoder.encode(export.getFileName() + ".xls", StandardCharsets.UTF_8.name()).replace("+", "%20");
        response.setContentType(getContentType());
        // The same encoded name goes into both filename and filename*; filename* is the RFC 5987
        // form that declares UTF-8.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
        OutputStream out = response.getOutputStream();
        workbook.write(out);
        workbook.close();
        out.flush();
    }
}
