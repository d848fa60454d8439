/*
 * Lists the portlets of one application through the "sysmenu" REST service. builder() returns a
 * new PortletQuery that captures the session's application, org and language, which its setters
 * can override. listPortlets posts one page request, drops disabled portlets unless invalid() was
 * called, optionally keeps only those granted to the logged-in user (one "sysresource" request per
 * remaining portlet) and optionally sorts by menuOrder. A failed reply gives an empty list.
 */
package ixrano.platform6.api.sysmenu.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.PortletAPI;
import ixrano.platform6.api.sysmenu.dto.MenuPortletDto;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The portlet API, reading the back-end's menu service.
 */
@Service
public class PortletAPIImpl implements PortletAPI
{
    /**
     * The same menu base path as the menu API, on the "sysmenu" host.
     */
    private static final String _REST_URL = "/api/platform6/menu";

    /** Page size that holds every portlet of an application. */
    private static final int ALL_ROWS = 10000;

    @Override
    public Query builder()
    {
        return new PortletQuery();
    }

    /**
     * One query; the bean is shared, so each builder() call gets its own.
     */
    private static class PortletQuery implements Query
    {
        /**
         * Read when builder() runs, on the calling thread.
         */
        private String appId = SessionHelper.getApplicationId();
        private String orgIdentity = SessionHelper.getCurrentOrgIdentity();
        private String languageCode = SessionHelper.getCurrentLanguageCode();
        private boolean invalid;
        private boolean orderBy;
        private boolean authorize;

        @Override
        public Query appId(String appId)
        {
            this.appId = appId;
            return this;
        }

        @Override
        public Query orgIndentity(String orgIdentity)
        {
            this.orgIdentity = orgIdentity;
            return this;
        }

        @Override
        public Query langCode(String languageCode)
        {
            this.languageCode = languageCode;
            return this;
        }

        @Override
        public Query invalid()
        {
            this.invalid = true;
            return this;
        }

        @Override
        public Query orderBy()
        {
            this.orderBy = true;
            return this;
        }

        @Override
        public Query authorize()
        {
            this.authorize = true;
            return this;
        }

        @Override
        public List<MenuPortletDto> listPortlets()
        {
            QueryReqBean<Map<String, String>> queryReqBean = new QueryReqBean<Map<String, String>>();
            // One page of ALL_ROWS rows, so only the first ALL_ROWS portlets the service returns
            // are considered.
            queryReqBean.setPageParameter(new PageParameter(1, ALL_ROWS));
            // No server-side search terms; all filtering happens after the reply.
            queryReqBean.setSearchParams(new HashMap<String, String>());
            // The key has no menu-type part, unlike the menu URLs: application-org-language.
            String url = RestClientConfig.getRestHost("sysmenu") + _REST_URL + "/getPortletsByPage/" + appId + "-" + orgIdentity + "-" + languageCode + "/v1";
            ResponseMsg<QueryRespBean<MenuPortletDto>> responseMsg = RestClient.doPost(url, queryReqBean, new GenericType<ResponseMsg<QueryRespBean<MenuPortletDto>>>()
            {
            });
            List<MenuPortletDto> portlets = new ArrayList<MenuPortletDto>();
            // Filtering and sorting are skipped, and the empty list is returned.
            if (!"200".equals(responseMsg.getRetCode()))
            {
                return portlets;
            }
            // Read only when authorize() was set, and then the call must run inside a servlet
            // request, since the user comes from the request bound to the current thread.
            String userId = authorize ? SessionHelper.getLoginSysUserId(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest()) : null;
            for (MenuPortletDto portlet : responseMsg.getResponseBody().getResult())
            {
                // For example, a portlet with status "0" is dropped unless invalid() was called;
                // the && short-circuits, so a dropped portlet never costs a grant request.
                if ((invalid || !"0".equals(portlet.getMenuStatus())) && (!authorize || isGranted(portlet.getId(), userId)))
                {
                    portlets.add(portlet);
                }
            }
            if (orderBy)
            {
                // List.sort is stable, so portlets with equal order keep the service's order, and
                // a null order sorts last.
                portlets.sort(Comparator.comparing(MenuPortletDto::getMenuOrder, Comparator.nullsLast(Comparator.naturalOrder())));
            }
            return portlets;
        }

        /**
         * Whether the user holds a grant on the portlet, read from the portlet's user grants.
         */
        private static boolean isGranted(String portletId, String userId)
        {
            // One GET per portlet checked, carrying the portlet id and the "U" segment.
            String url = RestClientConfig.getRestHost("sysresource") + "/api/platform6/auth/authrdugp/" + portletId + "/U/v1";
            ResponseMsg<List<Map<String, Object>>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
            {
            });
            if ("200".equals(responseMsg.getRetCode()) && responseMsg.getResponseBody() != null)
            {
                for (Map<String, Object> grant : responseMsg.getResponseBody())
                {
                    // String.valueOf turns a missing tid into "null", which matches no real id;
                    // for example, a tid of 42 matches userId "42".
                    if (String.valueOf(grant.get("tid")).equals(userId))
                    {
                        return true;
                    }
                }
            }
            // A failed reply, a null body or no matching entry all count as not granted.
            return false;
        }
    }
}
