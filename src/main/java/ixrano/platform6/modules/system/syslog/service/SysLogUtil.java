/*
 * Records operation logs by posting them to the syshirosecurity service. Errors are written to the
 * local SLF4J log and never reach the caller.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志.
 */
public class SysLogUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SysLogUtil.class);

    /**
     * 记一条操作日志（标题为模块，内容为操作及其类型、结果）；失败只记入本地日志.
     */
    public static void log(String module, String action, PlatformConstant.OpType type, PlatformConstant.OpResult result, LogBase who)
    {
        try
        {
            // The body is {dto1: who, dto2: module, dto3: text}. For example, action "save user"
            // with insert and success gives "save user (insert, success)".
            Muti3Bean<LogBase, String, String> args = new Muti3Bean<LogBase, String, String>(who, module, action + " (" + type + ", " + result + ")");
            ResponseMsg<Void> msg = RestClient.doPost(RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/commonrecordlog/v1", args, new GenericType<ResponseMsg<Void>>()
            {
            });
            // A reply other than "200" is logged along with its errorDesc.
            if (!"200".equals(msg.getRetCode()))
            {
                LOGGER.error("操作日志未记录: " + msg.getErrorDesc());
            }
        }
        catch (RuntimeException e)
        {
            LOGGER.error("操作日志未记录", e);
        }
    }
}
