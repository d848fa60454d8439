/*
 * Serves the page that manages the column fields of an Excel-import sheet with a paged list, a
 * save and a delete, each forwarded as a POST to SysImpColumnFiledResRest on the host
 * RestClientConfig gives for "imp". The paged query turns request parameters into a QueryReqBean,
 * a checked order clause and the sheet id. Before returning a map of records, page, total and
 * rows, it fills display names for each row's check type and key-unique codes from lookups. Save
 * sends each row in its own call, while delete sends all ids in one call.
 */
package ixrano.platform6.msystem.imp.sysimpcolumnfiledres.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.imp.sysimpcolumnfiledres.dto.SysImpColumnFiledResDTO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 说明：Excel导入数据中sheet页的列字段字段管理-Controller
 */
@Controller
@Scope("prototype")
@RequestMapping("platform6/msystem/imp/sysimpcolumnfiledres/sysImpColumnFiledResController")
public class SysImpColumnFiledResController implements LoaderConstant {
    private static final Logger LOGGER = LoggerFactory.getLogger(SysImpColumnFiledResController.class);

    /**
     * Supplies the current application id that scopes both lookup translations in the paged query.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    //分页查询
    @RequestMapping(value = "/operation/getSysImpColumnFiledRessByPage")
    @ResponseBody
    public Map<String, Object> togetSysImpColumnFiledResByPage(PageParameter pageParameter, HttpServletRequest request) {

        // Paging comes from the bound PageParameter; search params are added only when a JSON
        // filter is present.
        QueryReqBean<SysImpColumnFiledResDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        // The sheet id is read from the parameter named excelId; when it is empty no query is
        // sent.
        String sheetId = ServletRequestUtils.getStringParameter(request, "excelId","");
        String keyWord = ServletRequestUtils.getStringParameter(request,"keyWord","");
        String sord = ServletRequestUtils.getStringParameter(request,"sord","");
        String sidx = ServletRequestUtils.getStringParameter(request,"sidx","");
        // A non-empty keyWord replaces param entirely, so it must hold the same DTO JSON; with
        // both given, only keyWord is used as the filter.
        if(!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        // only a plain sort direction may be appended to the order clause
        if(sidx != null && sord != null && !"".equals(sord) && !"".equals(sidx)
                && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
            // sidx is a DTO property name that ComUtil.getColumn maps to a column, and a null
            // result leaves oderby empty so no sort is sent; e.g. sidx=field and sord=DESC, mapped
            // to column C, give " C DESC".
            String cloumnName = ComUtil.getColumn(SysImpColumnFiledResDTO.class, sidx);
            if(cloumnName != null) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        SysImpColumnFiledResDTO param = null;
        // Dates in the filter JSON are parsed as yyyy-MM-dd.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<SysImpColumnFiledResDTO> result = null;
        if (json != null && !"".equals(json)) {
            // Parsing happens before the try, so an exception thrown by readValue is not caught or
            // turned into a flag entry by this method.
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysImpColumnFiledResDTO>() {
            });
            queryReqBean.setSearchParams(param);
        }
        try {
            if(!"".equals(sheetId)){
                String url = RestClientConfig.getRestHost("imp") + "/api/SysImpColumnFiledResRest" + "/searchByPage";
                // dto1 carries paging and filter, dto2 the order clause (possibly empty) and dto3
                // the sheet id.
                Muti3Bean<QueryReqBean<SysImpColumnFiledResDTO>, String, String> pream = new Muti3Bean<>();
                pream.setDto1(queryReqBean);
                pream.setDto2(oderby);
                pream.setDto3(sheetId);
                ResponseMsg<QueryRespBean<SysImpColumnFiledResDTO>> responseMsg = RestClient.doPost(url, pream, new GenericType<ResponseMsg<QueryRespBean<SysImpColumnFiledResDTO>>>() {
                });
                if (responseMsg.getRetCode().equals("200")) {
                    result = responseMsg.getResponseBody();
                } else {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    map.put("flag", responseMsg.getErrorDesc());
                }
            }
            // Each row's CHECK_TYPE and ONLYORNOT codes are translated through sysLookupLoader for
            // the current application and stored in the matching name fields shown by the grid.
            for(SysImpColumnFiledResDTO dto : result.getResult()){
                dto.setCheckTypeName(this.sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("CHECK_TYPE", dto.getCheckType(), sysApplicationAPI.getCurrentAppId()));
                dto.setKeyuniqueName(this.sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("ONLYORNOT", dto.getKeyunique(), sysApplicationAPI.getCurrentAppId()));
            }
        } catch (Exception ex) {
            // Any exception returns the map built so far: empty without a sheet id; with one, a
            // failure is logged and "flag" carries the service's error description or the error.
            if(!"".equals(sheetId)) {
                LOGGER.error(ex.getMessage());
                map.putIfAbsent("flag", ex.getMessage());
            }
            return map;
        }
        // Reached only after a successful reply; the totals come from the page parameter the
        // service returns, not the one sent.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取SysImpColumnFiledResDTO分页数据");
        return map;
    }

    ////保存更新操作
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysImpColumnFiledResDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // 前台页面传来的单条或多条信息（有序列化的）
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // data is a JSON array of rows with yyyy-MM-dd dates, and each row is updated by its
            // own call.
            List<SysImpColumnFiledResDTO> list = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<List<SysImpColumnFiledResDTO>>() {});

            for(SysImpColumnFiledResDTO dto :list){
                // Only the id and these eight attributes are copied into a fresh DTO, so any other
                // property posted from the page is not sent to updateSensitive/v1.
                SysImpColumnFiledResDTO adddto = new SysImpColumnFiledResDTO();
                adddto.setId(dto.getId());
                adddto.setField(dto.getField());
                adddto.setFieldDesc(dto.getFieldDesc());
                adddto.setCheckType(dto.getCheckType());
                adddto.setRequired(dto.getRequired());
                adddto.setVcharlength(dto.getVcharlength());
                adddto.setKeyunique(dto.getKeyunique());
                adddto.setFieldtype(dto.getFieldtype());
                adddto.setDatascale(dto.getDatascale());
                String url = RestClientConfig.getRestHost("imp") + "/api/SysImpColumnFiledResRest" + "/updateSensitive/v1";
                ResponseMsg<Integer> responseMsg = RestClient.doPost(url, adddto, new GenericType<ResponseMsg<Integer>>() {});
                // A non-200 reply stops the loop through the catch below; rows already sent stay
                // updated, and the page gets failure with the service's error description.
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
            }
            // Success is flagged only after every row got a 200 reply; an empty array also ends
            // here with success.
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            // Any exception, from parsing or from a row's call, is reported as failure with its
            // message under "error".
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteSysImpColumnFiledResDTO(@RequestBody String[] ids, HttpServletRequest request) {

        ModelAndView mav = new ModelAndView();
        try {
            String url = RestClientConfig.getRestHost("imp") + "/api/SysImpColumnFiledResRest" + "/deleteByIds";
            // All ids from the JSON request body go in one call, so the single reply decides
            // success or failure for the whole batch.
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>() {});
            if (responseMsg.getRetCode().equals("200")) {
                mav.addObject("flag", PlatformConstant.OpResult.success);
            } else {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                mav.addObject("error", responseMsg.getErrorDesc());
                mav.addObject("flag", PlatformConstant.OpResult.failure);

            }
        } catch (Exception ex) {
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }
}
