/*
 * Registered under the bean name viewNameTranslator, which DispatcherServlet looks up. Any request
 * without a view name is rendered by the json view.
 */
package ixrano.platform6.core.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.RequestToViewNameTranslator;

/**
 * 没有视图名的 ModelAndView 用 json 视图输出其模型
 */
@Component("viewNameTranslator")
public class JsonViewNameTranslator implements RequestToViewNameTranslator
{
    @Override
    public String getViewName(HttpServletRequest request)
    {
        return "json";
    }
}
