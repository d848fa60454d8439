/*
 * Serves the console pages for system profile options: it renders the list, edit and import views
 * and answers their requests by forwarding each one to the "sysprofile" REST service under one
 * base path. A main record (ProfileDTO) owns value rows (ProfileValueDTO), which are linked to it
 * through sysProfileOptionsId. The list handlers build a QueryReqBean and an order-by string, post
 * both, and turn the paged reply into a records/page/total/rows map after swapping codes for
 * display names. Save handlers choose insert or update by whether the posted id is an empty
 * string. Export writes the selected main records with their values as XStream XML, and import
 * reads such a file back through a restricted XStream, saving each main record before its values
 * and storing the outcome as an import history record.
 */
package ixrano.platform6.msystem.profile.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysprofile.dto.ProfileDTO;
import ixrano.platform6.api.sysprofile.dto.ProfileSubDTO;
import ixrano.platform6.api.sysprofile.dto.ProfileValueDTO;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImportReport;
import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.excelimport.orguser.ImportHistoryRecord;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * <pre>
 * Description: 配置表相关操作Controller
 *
 * </pre>
 */
@Controller
@Scope("prototype")
@RequestMapping("/console/profile")
public class ProfileController implements LoaderConstant{
    /**
     * Every non-200 REST reply is logged here with its url and error text. Several handlers log an
     * exception and then return normally, so this log is often the only trace of a failure.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ProfileController.class);

    /**
     * Supplies the yes/no lookup list for the main edit page.
     */
    @Autowired
    private SysLookupAPI sysLookupAPI;

    /**
     * Turns application ids into names in both grids and lists all applications for the edit page
     * and the application picker.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    /**
     * Turns department ids into names for level-5 values, always in zh_CN.
     */
    @Autowired
    private SysDeptAPI sysDeptAPI;

    /**
     * Turns role ids into names for level-3 values.
     */
    @Autowired
    private SysRoleAPI sysRoleAPI;

    /**
     * Turns user ids into names for level-4 values.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    /**
     * Used only by import, to check whether a profile option code already exists before the record
     * is posted.
     */
    @Autowired
    private SysProfileAPI profileAPI;

    /**
     * Each endpoint URL is built as RestClientConfig.getRestHost("sysprofile") + this path + an
     * operation suffix, e.g. host + "/api/platform6/profile/getMain/v1/" + id.
     */
    private static final String _REST_URL = "/api/platform6/profile";

    /**
     * <pre>
     * Description: 配置表管理页面跳转
     * </pre>
     *
     * @param request
     * @param reponse
     * @return
     */
    @RequestMapping(value = "toProfileManage" )
    public ModelAndView toSysProfileOptionManage(HttpServletRequest request,HttpServletResponse reponse){
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/profile/SysProfileOptionManage");
        // url and surl are relative bases the page uses to call the main-record and value-row
        // operations below.
        request.setAttribute("url", "console/profile/operation/");
        request.setAttribute("surl", "console/profile/operation/sub/");
        return mav;
    }

    /**
     * <pre>
     * Description: 配置主信息分页列表查询
     * </pre>
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/getSysProfileOptionsByPage")
    @ResponseBody
    public Map<String, Object> toGetSysProfileOptionByPage(PageParameter pageParameter, HttpServletRequest request) {
        // The search params are always set, either from the param or keyWord JSON or as an empty
        // DTO, and they always carry the session application id, so the service receives the
        // current application id whatever the posted JSON held.
        QueryReqBean<ProfileDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String appid = SessionHelper.getApplicationId();

        // A non-empty keyWord replaces param as the search JSON and later also selects the
        // "...PageOr" endpoint.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }

        String oderby = "";
        // A sort clause is built only when sidx and sord are both non-empty, sidx maps to a column
        // through ComUtil.getColumn, and sord is asc or desc in any case. For example, a sidx that
        // maps to column C with sord "DESC" gives " C DESC", while sord "up" or an unmapped sidx
        // leaves the clause empty. Only a mapped column name and a checked direction reach the
        // service.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(ProfileDTO.class, sidx);
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        ProfileDTO param = null;

        QueryRespBean<ProfileDTO> result = null;
        if (json != null && !"".equals(json)) {
            // Dates in the JSON are read as yyyy-MM-dd. A new SimpleDateFormat is made per request
            // because that class is not thread-safe.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<ProfileDTO>() {
            });
            // Overwrites any application id that came in the client JSON.
            param.setSysApplicationId(appid);
            queryReqBean.setSearchParams(param);
        } else {
            param = new ProfileDTO();
            param.setSysApplicationId(appid);
            queryReqBean.setSearchParams(param);
        }
        try {
            // Both branches post the same Muti2Bean, with the query in dto1 and the sort string in
            // dto2, and differ only in endpoint: searchMainByPageOr for keyword search,
            // searchMainByPage otherwise. A retCode other than "200" is logged and thrown, which
            // ends in the catch below.
            if (!"".equals(keyWord)) {
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/searchMainByPageOr/v1";
                Muti2Bean<QueryReqBean<ProfileDTO>, String> parameterbean = new Muti2Bean<QueryReqBean<ProfileDTO>, String>();
                parameterbean.setDto1(queryReqBean);
                parameterbean.setDto2(oderby);
                ResponseMsg<QueryRespBean<ProfileDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<ProfileDTO>>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                result = responseMsg.getResponseBody();
            } else {
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/searchMainByPage/v1";
                Muti2Bean<QueryReqBean<ProfileDTO>, String> parameterbean = new Muti2Bean<QueryReqBean<ProfileDTO>, String>();
                parameterbean.setDto1(queryReqBean);
                parameterbean.setDto2(oderby);
                ResponseMsg<QueryRespBean<ProfileDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<ProfileDTO>>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                result = responseMsg.getResponseBody();
            }
            //转换多语言值信息
            for(ProfileDTO dto:result.getResult()){
                try{
                    dto.setValidFlag("1".equals(dto.getValidFlag())?"有效":"无效");
                    dto.setYnMultiValue(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_YES_NO_FLAG",
                            dto.getYnMultiValue(),sysApplicationAPI.getCurrentAppId()));
                    dto.setUsageModifier(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_USAGE_MODIFIER",
                            dto.getUsageModifier(),sysApplicationAPI.getCurrentAppId()));
                    String sysappid = dto.getSysApplicationId();
                    dto.setSysApplicationId(sysApplicationAPI.getAllSysApplicationNameById(sysappid));
                }
                catch(Exception ee){
                    //该记录没有配置有关多语言值信息
                }
            }
            // 传回查询记录数
            map.put("records", result.getPageParameter().getTotalCount());
            // 传回当前页码
            map.put("page", result.getPageParameter().getPage());
            // 传回总页数
            map.put("total", result.getPageParameter().getTotalPage());
            // 传回表格数据
            map.put("rows", result.getResult());
            // Reached only when every row has been processed and the four grid keys have been put.
            LOGGER.info("成功获取SysProfileOptionDTO分页数据");
            return map;

        } catch (Exception ex) {
            // Any failure, including a non-200 reply thrown above, returns the map as filled so
            // far, so the grid gets no rows instead of an error.
            LOGGER.error(ex.getMessage());
            return map;
        }
    }

    /**
     * <pre>
     * Description: 配置主信息添加（修改）画面跳转
     * </pre>
     *
     * @param type
     * @param id
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request) throws Exception {
        // The literal string "null" as id means add mode and no record is fetched. Otherwise the
        // main record is loaded by id and exposed as sysProfileOptionDTO. A non-200 reply is
        // thrown out of the handler instead of being shown on the page.
        ModelAndView mav = new ModelAndView();
        //获取已记录信息时
        if (!"null".equals(id)) {
            String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/getMain/v1/"+id;
            ResponseMsg<ProfileDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<ProfileDTO>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            ProfileDTO dto = responseMsg.getResponseBody();
            mav.addObject("sysProfileOptionDTO",dto);
        }
        //多值类别
        Collection<SysLookupSimpleVo> mulValue= sysLookupAPI.getLookUpListByTypeByAppIdWithLg("PLATFORM_YES_NO_FLAG", RestClientConfig.systemid,"zh_CN");
        // The yes/no list is read for RestClientConfig.systemid in zh_CN, not for the session
        // application or language.
        request.setAttribute("mulValue", mulValue);
        mav.addObject("appsList",sysApplicationAPI.getAllSysApplicationList());
        // type is appended to the view name, e.g. "/operation/Edit/abc" renders
        // ".../SysProfileOptionEdit".
        mav.setViewName("avicit/platform6/console/profile/SysProfileOption" + type);
        return mav;
    }


    /**
     * <pre>
     * Description: 配置表主信息保存
     * </pre>
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysProfileOptionDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The data parameter holds the form as JSON; its dates are read as yyyy-MM-dd, and a
            // parse failure ends in the catch.
            String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            ProfileDTO sysProfileOptionDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<ProfileDTO>() {});
            // Insert runs only when id equals "", and the new id comes back as main_id. Any other
            // id, including null, takes the update branch, which exposes the number of rows
            // changed as updateCount.
            if("".equals(sysProfileOptionDTO.getId())){ //新增
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/saveMain/v1";
                ResponseMsg<String> responseMsg = RestClient.doPost(url, sysProfileOptionDTO, new GenericType<ResponseMsg<String>>(){});
                if(!responseMsg.getRetCode().equals("200")){
                    LOGGER.error("url:"+url+",error:"+responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                String id = responseMsg.getResponseBody();
                mav.addObject("main_id",id);
            } else{  //修改
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/updateMain/v1";
                ResponseMsg<Integer> responseMsg = RestClient.doPost(url, sysProfileOptionDTO, new GenericType<ResponseMsg<Integer>>(){});
                if(!responseMsg.getRetCode().equals("200")){
                    LOGGER.error("url:"+url+",error:"+ responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                Integer updateCount = responseMsg.getResponseBody();
                mav.addObject("updateCount", updateCount.intValue());
            }
            // Reached only when the chosen REST call returned "200".
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;

        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            String msg = null;
            // A duplicate code is detected by finding the constraint name UK_PROFILE_OPTION_CODE
            // in the exception text and gets its own message. Every other error shows a generic
            // message followed by the exception message.
            if(ex.toString().indexOf("UK_PROFILE_OPTION_CODE") != -1) {
                msg = "该语言已存在！";
            } else {
                msg = "添加出错，请联系管理员。可以将如下信息反馈管理员：" + ex.getMessage();
            }
            mav.addObject("error", msg);
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * <pre>
     * Description: 根据主键删除配置表信息
     * </pre>
     *
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/delete",method = RequestMethod.POST)
    public ModelAndView toDeleteSysProfileOptionDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The ids array from the JSON body is forwarded unchanged. The deleted count is
            // exposed as updateCount, the same key the save handlers use.
            String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/deleteSysProfileOptionByIds/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>(){});
            if(!responseMsg.getRetCode().equals("200")){
                LOGGER.error("url:"+url+",error:"+ responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            Integer deleteCount = responseMsg.getResponseBody();
            mav.addObject("updateCount", deleteCount.intValue());
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * <pre>
     * Description: 配置表主信息导出
     * </pre>
     *
     * @param response
     * @param request
     */
    @RequestMapping(value = "/operation/export",method = RequestMethod.POST)
    public void toExportSysProfileOptionDTO(HttpServletResponse response, HttpServletRequest request) {
        // ids is a JSON array of main record ids, e.g. ["a","b"]. Each id is exported with all of
        // its value rows.
        String ids = ServletRequestUtils.getStringParameter(request, "ids", "");
        JsonHelper jsonHelper = JsonHelper.getInstance();
        String[] profileIds = jsonHelper.readValue(ids, String[].class);
        List<ProfileSubDTO> profileSublist = new ArrayList<ProfileSubDTO>();

        String mainURL = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/getMain/v1/";
        String subURL = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/getSubByPid/v1/";
        ProfileDTO profile = null;
        List<ProfileValueDTO> profileValues = null;
        boolean success = true;
        StringBuilder errorMsg = new StringBuilder();
        // Each id costs two GETs: the main record, then its values. Each failure sets success to
        // false and appends its error text, and the loop carries on, so errorMsg gathers every
        // problem. A failed values fetch still adds the main record with null values, but with
        // success false no XML is written.
        for (String profileId: profileIds) {
            profile = null;
            profileValues = null;
            ResponseMsg<ProfileDTO> mainResponseMsg = RestClient.doGet(mainURL+profileId,
                    new GenericType<ResponseMsg<ProfileDTO>>() {
                    });
            if (mainResponseMsg.getRetCode().equals("200")) {
                profile = mainResponseMsg.getResponseBody();
                ResponseMsg<List<ProfileValueDTO>> subResponseMsg = RestClient.doGet(subURL+profileId,
                        new GenericType<ResponseMsg<List<ProfileValueDTO>>>() {
                        });
                if (subResponseMsg.getRetCode().equals("200")) {
                    profileValues = subResponseMsg.getResponseBody();
                } else {
                    success = false;
                    LOGGER.error("url:" + subURL + ",error:" + subResponseMsg.getErrorDesc());
                    errorMsg.append(subResponseMsg.getErrorDesc());
                }
                // A "200" reply whose body is null means no record exists for that id, and the id
                // is reported by name.
                if (profile != null) {
                    ProfileSubDTO profilesub = new ProfileSubDTO();
                    profilesub.setProfile(profile);
                    profilesub.setProfileValues(profileValues);
                    profileSublist.add(profilesub);
                } else {
                    success = false;
                    errorMsg.append("ID: '" + profileId + "'对应的配置文件不存在");
                }
            } else {
                success = false;
                LOGGER.error("url:"+mainURL+",error:"+mainResponseMsg.getErrorDesc());
                errorMsg.append(mainResponseMsg.getErrorDesc());
            }
        }
        String fileName = "";
        if (success) {
            String filePrefix = "系统参数配置_";
            // The file name comes from the first record's name. One id named N gives 系统参数配置_N.xml
            // and three ids give 系统参数配置_N等.xml. With no ids the list is empty and the length 0 is
            // not 1, giving 系统参数配置_等.xml. On any failure a text file of the gathered errors is
            // sent instead.
            String fileSuffix = (profileIds.length == 1) ? ".xml" : "等.xml";
            fileName = filePrefix + (profileSublist.isEmpty() ? "" : profileSublist.get(0).getProfile().getProfileOptionName()) + fileSuffix;
        } else {
            fileName = "导出异常信息.txt";
        }

        try {
            // URL-encoding the name as UTF-8 lets the Chinese file name travel in the header.
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OutputStream outputStream = null;
        try {
            // If getOutputStream throws, the error is printed and outputStream stays null for the
            // write below.
            outputStream = response.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A default XStream writes the list. The class names it puts in the XML must stay
            // within the types createImportXStream allows, or importing the file will fail.
            XStream xstream = new XStream();
            String exportInfo = "";
            PlatformConstant.OpResult result = null;
            if (success) {
                exportInfo = xstream.toXML(profileSublist);
                result = PlatformConstant.OpResult.success;
            } else {
                exportInfo = errorMsg.toString();
                result = PlatformConstant.OpResult.failure;
            }
            // Content is written as UTF-8 bytes. The operation log entry is written only after the
            // stream is flushed and closed without error. Any exception here is printed, and the
            // response simply ends.
            outputStream.write(exportInfo.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            outputStream.close();
            // Logged as a select operation whose result matches the file content: success for XML,
            // failure for the error text.
            SysLogUtil.log("配置管理表", "导出系统参数", PlatformConstant.OpType.select, result, LogBaseFactory.getLogBase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * Description: 配置表信息导入画面
     * </pre>
     *
     * @param request
     * @param reponse
     * @return
     */
    @RequestMapping(value = "/operation/importManage")
    public ModelAndView toSysProfileOptionImportManage(HttpServletRequest request, HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("avicit/platform6/console/profile/SysProfileOptionImport");
        // The import page posts its file to url + "import".
        request.setAttribute("url", "console/profile/operation/");
        return mav;
    }

    /**
     * <pre>
     * Description: 导入配置表信息
     * </pre>
     *
     * @param file
     * @param response
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/operation/import",method=RequestMethod.POST, produces = {"text/html;charset=utf-8"})
    public String toImportSysProfileOptionDTO(@RequestParam(value = "profileFile") MultipartFile file, HttpServletResponse response, HttpServletRequest request){
        // Main records go to saveMain and values to insertSub. The reply is a JSON map with flag
        // and msg.
        String mainURL = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/saveMain/v1";
        String subURL = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/insertSub/v1";
        Map<String, String> result = new HashMap<String, String>(2);
        // An empty upload, or any exception inside this try, falls through to the generic failure
        // reply at the end.
        if(!file.isEmpty()){
            try{
                XStream xStream = createImportXStream();
                int successCount = 0;
                int failedCount = 0;
                // Row 0 of errorRecord is the header: column 0 holds the profile name and column 1
                // the message. Each failed record adds one row with the same keys, and the report
                // takes the whole list.
                List<Map<Integer, String>> errorRecord = new ArrayList<Map<Integer, String>>();
                Map<Integer, String> errorColTitle = new HashMap<Integer, String>(2);
                errorColTitle.put(0, "配置文件名称");
                errorColTitle.put(1, "错误信息");
                errorRecord.add(errorColTitle);

                List<ProfileSubDTO> profileSubList;
                try (InputStream in = file.getInputStream()) {
                    // The whole file is parsed before anything is saved. A parse error or a class
                    // the XStream does not allow means nothing is posted.
                    profileSubList = (List<ProfileSubDTO>) xStream.fromXML(in);
                }
                // Each record adds exactly one to successCount or to failedCount. Example: three
                // records, one with an existing code and one with a rejected value, give success 1
                // and failed 2, with the header plus two error rows.
                for (ProfileSubDTO profileSub: profileSubList) {
                    ProfileDTO profileDTO = profileSub.getProfile();

                    // A record whose code already exists is skipped without being posted, and its
                    // name and code are reported.
                    if (profileAPI.containsOptionCode(profileDTO.getProfileOptionCode())) {
                        LOGGER.error("配置文件代码冲突，已存在" + profileDTO.getProfileOptionCode());
                        Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                        errorInfo.put(0, profileDTO.getProfileOptionName());
                        errorInfo.put(1, "配置文件代码冲突，系统中已存在" + profileDTO.getProfileOptionCode());
                        errorRecord.add(errorInfo);
                        failedCount++;
                        continue;
                    }

                    // 保存主表数据
                    ResponseMsg<String> responseMsg = RestClient.doPost(mainURL, profileDTO,
                            new GenericType<ResponseMsg<String>>(){});
                    // Values are posted only after the main save returns the new id. Each value is
                    // re-pointed to that id, replacing whatever parent id the file held.
                    if(responseMsg.getRetCode().equals("200")) {
                        String profileId = responseMsg.getResponseBody();
                        //保存从表数据
                        List<ProfileValueDTO> profileValues = profileSub.getProfileValues();

                        if (profileValues != null) {
                            // A failing value does not stop the loop: the remaining values are
                            // still posted and the main record stays saved. One failure is enough
                            // to count the whole record as failed with 导入不完整.
                            boolean failed = false;
                            for (ProfileValueDTO  profileValue: profileValues) {
                                // 设置主表ID
                                profileValue.setSysProfileOptionsId(profileId);
                                // 保存从表数据
                                ResponseMsg<String> subResponseMsg = RestClient.doPost(subURL, profileValue,
                                        new GenericType<ResponseMsg<String>>(){});
                                if(subResponseMsg.getRetCode().equals("200")){
                                    String id = subResponseMsg.getResponseBody();
                                } else {
                                    failed = true;
                                }
                            }
                            if (failed) {
                                Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                                errorInfo.put(0, profileDTO.getProfileOptionName());
                                errorInfo.put(1, "配置文件值导入不完整");
                                errorRecord.add(errorInfo);
                                failedCount++;
                            } else {
                                successCount++;
                            }
                        } else {
                            successCount++;
                        }
                    } else {
                        LOGGER.error(profileDTO.getProfileOptionCode() + "导入失败");
                        Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                        errorInfo.put(0, profileDTO.getProfileOptionName());
                        errorInfo.put(1, "配置文件导入失败，" + responseMsg.getErrorDesc());
                        errorRecord.add(errorInfo);
                        failedCount++;
                    }
                }
                // The report turns the counts and rows into an ExcelImportResult whose message
                // becomes msg. generate2Db stores that result with the session's application,
                // default language and login name. The flag is success only when failedCount is 0.
                ExcelImportReport report = new ExcelImportReport("系统参数导入", successCount, failedCount, errorRecord);
                ImportHistoryRecord importHistoryRecord = SpringFactory.getBean(ImportHistoryRecord.class);
                String appId = SessionHelper.getApplicationId();
                String languageCode = SessionHelper.getSystemDefaultLanguageCode();
                String loginName = SessionHelper.getLoginName(request);
                ExcelImportResult importResult = report.saveImportRecord();
                importHistoryRecord.generate2Db(importResult, appId, languageCode, loginName);
                if (failedCount == 0) {
                    result.put("flag", "success");
                    result.put("msg", importResult.getMessage());
                } else {
                    result.put("flag", "failure");
                    result.put("msg", importResult.getMessage());
                }
                return JsonHelper.getInstance().writeValueAsString(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty file or after an exception. Records posted before the exception are
        // not undone here.
        result.put("flag", "failure");
        result.put("msg", "文件读取失败！");
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    /**
     * Builds an XStream that starts by allowing no types, then allows null, primitives, any
     * Collection or Map type, String, the date and time types, the big-number types, the three
     * profile DTOs and every class under the sysprofile dto package; fromXML throws for any other
     * class in the file. A DTO field of a new type must be allowed here before it can be imported.
     */
    private XStream createImportXStream() {
        XStream xStream = new XStream();
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypes(new Class[]{String.class, java.util.Date.class, java.sql.Date.class,
                java.sql.Timestamp.class, java.math.BigDecimal.class, java.math.BigInteger.class});
        xStream.allowTypes(new Class[]{ProfileSubDTO.class, ProfileDTO.class, ProfileValueDTO.class});
        xStream.allowTypesByWildcard(new String[]{"ixrano.platform6.api.sysprofile.dto.**"});
        return xStream;
    }
    /**
     * <pre>
     * Description: 获取配置表数据列表分页获取,查询配置值
     * </pre>
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/sub/getSysProfileOptionValue", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> toGetSysProfileOptionValueByPid(PageParameter pageParameter,
                                                               HttpServletRequest request) {
        // Follows the same steps as the main list: request params, optional keyWord override,
        // checked sort clause, REST call, then codes turned into names.
        QueryReqBean<ProfileValueDTO> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        String json = ServletRequestUtils.getStringParameter(request,
                "param", "");
        String pid = ServletRequestUtils.getStringParameter(request,
                "pid", "");
        String keyWord = ServletRequestUtils.getStringParameter(request,
                "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request,
                "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request,
                "sidx", "");
        if (!"".equals(keyWord)) {
            json = keyWord;
        }

        String oderby = "";
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(ProfileValueDTO.class, sidx);
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        ProfileValueDTO param = null;

        QueryRespBean<ProfileValueDTO> result = null;
        // Without pid the parent id becomes "-1", so the query asks for the rows of parent "-1"
        // rather than for all rows.
        if(pid==null || "".equals(pid)) {
            pid = "-1";
        }
        if (json != null && !"".equals(json)) {
            // Unlike the main list, no date format is passed and no application id is set; the
            // search is bound only to the parent id.
            param = JsonHelper.getInstance().readValue(json,
                    new TypeReference<ProfileValueDTO>() {
                    });

            param.setSysProfileOptionsId(pid);
            queryReqBean.setSearchParams(param);
        } else {
            param = new ProfileValueDTO();
            param.setSysProfileOptionsId(pid);
            queryReqBean.setSearchParams(param);
        }

        try {
            // searchSubByPageOr is used for keyword search and searchSubByPage otherwise, each
            // with the query and sort string in one Muti2Bean.
            if (!"".equals(keyWord)){
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/searchSubByPageOr/v1";
                Muti2Bean<QueryReqBean<ProfileValueDTO>, String> parameterbean = new Muti2Bean<QueryReqBean<ProfileValueDTO>, String>();
                parameterbean.setDto1(queryReqBean);
                parameterbean.setDto2(oderby);
                ResponseMsg<QueryRespBean<ProfileValueDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<ProfileValueDTO>>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                result = responseMsg.getResponseBody();
            }else{
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/searchSubByPage/v1";
                Muti2Bean<QueryReqBean<ProfileValueDTO>, String> parameterbean = new Muti2Bean<QueryReqBean<ProfileValueDTO>, String>();
                parameterbean.setDto1(queryReqBean);
                parameterbean.setDto2(oderby);
                ResponseMsg<QueryRespBean<ProfileValueDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<ProfileValueDTO>>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                result = responseMsg.getResponseBody();

            }

        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // On failure an empty map is returned before the conversion loop, so result is never
            // null below.
            return map;
        }
        //value转翻译成名字
        for(ProfileValueDTO dto:result.getResult()){
            String profileLevelCode  = dto.getProfileLevelCode();
            if(profileLevelCode!=null){
                if(profileLevelCode.equals("1")){
                    dto.setProfileLevelCode("地点");
                    dto.setLevelValue("地点");
                }else if(profileLevelCode.equals("2")){
                    dto.setProfileLevelCode("应用");
                    if (dto.getLevelValue() == null || "".equals(dto.getLevelValue())){
                        dto.setLevelValue("");// 暂无该数据
                    }else{
                        dto.setLevelValue(sysApplicationAPI.getAllSysApplicationNameById(dto.getLevelValue()));
                    }
                }else if(profileLevelCode.equals("3")){
                    dto.setProfileLevelCode("角色");
                    if (dto.getLevelValue() == null || "".equals(dto.getLevelValue())){
                        dto.setLevelValue("");// 暂无该数据
                    }else{
                        dto.setLevelValue(sysRoleAPI.getSysRoleNameById(dto.getLevelValue()));
                    }
                }else if(profileLevelCode.equals("4")){
                    dto.setProfileLevelCode("用户");
                    if (dto.getLevelValue() == null || "".equals(dto.getLevelValue())){
                        dto.setLevelValue("");// 暂无该数据
                    }else{
                        dto.setLevelValue(sysUserAPI.getSysUserNameById(dto.getLevelValue()));
                    }
                }else if(profileLevelCode.equals("5")){
                    dto.setProfileLevelCode("部门");
                    if (dto.getLevelValue() == null || "".equals(dto.getLevelValue())){
                        dto.setLevelValue("");// 暂无该数据
                    }else{
                        dto.setLevelValue(sysDeptAPI.getSysDeptNameBySysDeptId(dto.getLevelValue(),"zh_CN"));
                    }
                }
            }
        }
        // 传回查询记录数
        map.put("records", result.getPageParameter().getTotalCount());
        // 传回当前页码
        map.put("page", result.getPageParameter().getPage());
        // 传回总页数
        map.put("total", result.getPageParameter().getTotalPage());
        // 传回表格数据
        map.put("rows", result.getResult());
        // Reached only after a successful call; the grid keys match those of the main list.
        LOGGER.info("成功获取SysProfileOptionValueDTO分页数据");
        return map;
    }

    /**
     * <pre>
     * Description: 配置表数据添加画面跳转，修改画面跳转
     * </pre>
     *
     * @param type
     * @param id
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/operation/sub/{type}/{id}")
    public ModelAndView toOpertionSubPage(@PathVariable String type, @PathVariable String id,
                                          HttpServletRequest request) throws Exception {
        // For any type other than "Add", id is a value-row id and the row is fetched and shown.
        // With "Add", id is the parent main-record id and is passed on as pid for the new row.
        ModelAndView mav = new ModelAndView();
        //如果不为添加时,获取从表中记录信息
        if (!"Add".equals(type)) {
            ProfileValueDTO dto = null;

            String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/getSub/v1/"+id;
            ResponseMsg<ProfileValueDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<ProfileValueDTO>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            dto = responseMsg.getResponseBody();
            mav.addObject("sysProfileOptionDTO",dto);
            //value转翻译成名字
            if(dto!=null){
                String profileLevelCode  = dto.getProfileLevelCode();
                if(profileLevelCode!=null){
                    if(profileLevelCode.equals("1")){
                        dto.setLevelValueAlias("地点");
                    }else if(profileLevelCode.equals("2")){
                        dto.setLevelValueAlias(sysApplicationAPI.getAllSysApplicationNameById(dto.getLevelValue()));
                    }else if(profileLevelCode.equals("3")){
                        dto.setLevelValueAlias(sysRoleAPI.getSysRoleNameById(dto.getLevelValue()));
                    }else if(profileLevelCode.equals("4")){
                        dto.setLevelValueAlias(sysUserAPI.getSysUserNameById(dto.getLevelValue()));
                    }else if(profileLevelCode.equals("5")){
                        dto.setLevelValueAlias(sysDeptAPI.getSysDeptNameBySysDeptId(dto.getLevelValue(),"zh_CN"));
                    }
                }
            }
            // The same DTO is exposed twice: as model attribute sysProfileOptionDTO and as request
            // attribute sysProfileOptionValueDTO.
            request.setAttribute("sysProfileOptionValueDTO", dto);
        } else{
            request.setAttribute("pid", id);
        }
        // type is appended to the view name, e.g. "Add" renders ".../SysProfileOptionValueAdd".
        mav.setViewName("avicit/platform6/console/profile/SysProfileOptionValue" + type);
        return mav;
    }


    /**
     * <pre>
     * Description: 配置表从表信息保存
     * </pre>
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/sub/save", method = RequestMethod.POST)
    public ModelAndView toSaveSysProfileOptionValueDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try{
            // A JSON parse failure ends in the catch and is shown as error with the failure flag.
            ProfileValueDTO sysProfileOptionValueDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat, new TypeReference<ProfileValueDTO>() {});
            // Same rule as the main save: an id equal to "" inserts through insertSub and returns
            // the new id as main_id, and anything else updates and returns updateCount.
            if ("".equals(sysProfileOptionValueDTO.getId())) { // 新增
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/insertSub/v1";
                ResponseMsg<String> responseMsg = RestClient.doPost(url, sysProfileOptionValueDTO, new GenericType<ResponseMsg<String>>() {
                });
                if(!responseMsg.getRetCode().equals("200")){
                    LOGGER.error("url:"+url+",error:"+ responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                String id = responseMsg.getResponseBody();
                mav.addObject("main_id",id);
            } else { // 修改
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/updateSub/v1";
                ResponseMsg<Integer> responseMsg = RestClient.doPost(url, sysProfileOptionValueDTO, new GenericType<ResponseMsg<Integer>>(){});
                if(!responseMsg.getRetCode().equals("200")){
                    LOGGER.error("url:"+url+",error:"+ responseMsg.getErrorDesc());
                    throw new Exception(responseMsg.getErrorDesc());
                }
                Integer updateCount = responseMsg.getResponseBody();
                mav.addObject("updateCount", updateCount.intValue());
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error",ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }
    /**
     * <pre>
     * Description: 根据主键删除配置值信息
     * </pre>
     *
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/sub/delete",method = RequestMethod.POST)
    public ModelAndView toDeleteSysProfileOptionValueDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // Row ids from the JSON body are forwarded unchanged, and the deleted count comes back
            // as updateCount.
            String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/deleteSubByIds/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>() {
                    });
            if(!responseMsg.getRetCode().equals("200")){
                LOGGER.error("url:"+url+",error:"+ responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            Integer deleteCount = responseMsg.getResponseBody();
            mav.addObject("updateCount", deleteCount.intValue());
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * <pre>
     * Description: 获取地点,borcode地点code为Site
     * </pre>
     *
     * @return
     */
    @RequestMapping(value = "/operation/sub/getSiteList", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String,Object>> getSiteList(){
        // Returns one fixed entry: id "1", code Site and name 地点, which is the label the value
        // list gives to level code "1".
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("id","1");
        map.put("code","Site");//类型编码 Abbreviation
        map.put("name","地点");//值 Value
        list.add(map);
        return list;
    }

    /**
     * <pre>
     * Description: 获取应用
     * </pre>
     *
     * @return
     */
    @RequestMapping(value = "/operation/sub/getApplist", method = RequestMethod.POST)
    @ResponseBody
    public List<SysApplication> getSysApplicationList(){
        // Passes the application list straight through for the level-2 picker.
        return sysApplicationAPI.getAllSysApplicationList();
    }


    /**
     * <pre>
     * Description: 主键唯一性验证
     * </pre>
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/validateCode",method=RequestMethod.POST)
    public ModelAndView validateCode(HttpServletRequest request) throws Exception{
        ModelAndView mav = new ModelAndView();
        QueryReqBean<ProfileDTO> queryReqBean = new QueryReqBean<>();
        List<ProfileDTO> result = new ArrayList<>();

        // filecode is the profile option code to check; id is the record being edited, or empty
        // when adding.
        String filecode = ServletRequestUtils.getStringParameter(request, "filecode", "");
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        ProfileDTO param = new ProfileDTO();
        // When filecode is empty no search params are set and the search is posted without a
        // filter.
        if (filecode != null && !"".equals(filecode)) {
            param.setProfileOptionCode(filecode);
            queryReqBean.setSearchParams(param);
        }
        String searchurl = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/searchMain/v1";
        ResponseMsg<List<ProfileDTO>> responseMsg = RestClient.doPost(searchurl, queryReqBean, new GenericType<ResponseMsg<List<ProfileDTO>>>() {});
        if(responseMsg.getRetCode().equals("200")){
            result = responseMsg.getResponseBody();
            // An empty result means the code is free. A match while adding, with a blank id, is a
            // conflict. A match while editing is accepted only if the edited record itself already
            // has this code.
            if(result.isEmpty()) {
                mav.addObject("flag", PlatformConstant.OpResult.success);
            } else if(StringUtils.isBlank(id)){
                mav.addObject("flag", PlatformConstant.OpResult.failure);
            }  else {
                ProfileDTO profileDTO = new ProfileDTO();
                String url = RestClientConfig.getRestHost("sysprofile") + _REST_URL + "/getMain/v1/"+id;
                ResponseMsg<ProfileDTO> responseMsgByget = RestClient.doGet(url, new GenericType<ResponseMsg<ProfileDTO>>() {
                });
                if (!responseMsgByget.getRetCode().equals("200")) {
                    LOGGER.error("url:" + url + ",error:" + responseMsgByget.getErrorDesc());
                    throw new Exception(responseMsgByget.getErrorDesc());
                }
                profileDTO = responseMsgByget.getResponseBody();
                // Example: editing record X whose code is "A" with filecode "A" finds X itself,
                // fetches X, the codes are equal, so success. With filecode "B" already used by Y,
                // X's code "A" differs from "B", so failure.
                if(profileDTO.getProfileOptionCode().equals(filecode)){
                    mav.addObject("flag", PlatformConstant.OpResult.success);
                } else{
                    mav.addObject("flag", PlatformConstant.OpResult.failure);
                }
            }
            return mav;
        }else{
            LOGGER.error("url:"+searchurl+",error:"+responseMsg.getErrorDesc());
            // A failed search is thrown out of the handler, so no flag is returned.
            throw new Exception(responseMsg.getErrorDesc());
        }
    }
}
