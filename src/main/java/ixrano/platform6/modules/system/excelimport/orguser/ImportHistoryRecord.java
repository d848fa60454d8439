/*
 * Saves a summary of an Excel import to the back end. generate2Db copies the result's title,
 * counts and message into a map, together with the app, language, login name and current time. It
 * posts the map as JSON to the sysimport service and throws unless the reply code is "200".
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Component;

/**
 * 写入导入历史记录（后台 importhistory 表）
 */
@Component
public class ImportHistoryRecord
{
    private static final String _REST_URL = "/api/platform6/importhistory/save/v1";

    public void generate2Db(ExcelImportResult result, String appId, String languageCode, String loginName) throws Exception
    {
        Map<String, Object> record = new HashMap<>();
        record.put("title", result.getTitle());
        record.put("successCount", result.getSuccessCount());
        record.put("failedCount", result.getFailedCount());
        record.put("message", result.getMessage());
        record.put("sysApplicationId", appId);
        record.put("sysLanguageCode", languageCode);
        record.put("loginName", loginName);
        // Epoch milliseconds at the moment of saving.
        record.put("importDate", System.currentTimeMillis());
        String url = RestClientConfig.getRestHost("sysimport") + _REST_URL;
        // The anonymous GenericType subclass keeps ResponseMsg<String> as a full type for Jackson.
        ResponseMsg<String> responseMsg = RestClient.doPost(url, record, new GenericType<ResponseMsg<String>>()
        {
        });
        if (!"200".equals(responseMsg.getRetCode()))
        {
            // Carries only errorDesc. Transport or parse failures arrive instead as runtime
            // exceptions from RestClient.
            throw new Exception(responseMsg.getErrorDesc());
        }
    }
}
