/*
 * Serves the console pages and JSON endpoints for managing lookup types and their lookup entries,
 * forwarding each request over REST to the host configured as "syslookup", under _REST_URL or the
 * /api/ys translation paths. Query handlers build a QueryReqBean from request parameters and
 * choose a keyword (OR) or plain search endpoint. They then replace code values with display names
 * through sysLookupLoader before returning grid maps. Save and delete handlers post DTOs and
 * report through a "flag" model attribute. Export writes types with their entries as XStream XML,
 * and import reads that XML back, skipping type codes that already exist and recording a report in
 * import history.
 */
package ixrano.platform6.msystem.lookup.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslanguage.SysLanguageAPI;
import ixrano.platform6.api.syslanguage.dto.SysLanguage;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.LookupDTO;
import ixrano.platform6.api.syslookup.dto.LookupTlDTO;
import ixrano.platform6.api.syslookup.dto.LookupTypeDTO;
import ixrano.platform6.api.syslookup.dto.LookupTypeTlDTO;
import ixrano.platform6.api.syslookup.dto.SysLookupTypeIO;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.JsonUtil;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.excel.imp.ExcelImportReport;
import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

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
 * Prototype scope gives each container lookup a new instance; the only instance fields are the
 * injected APIs and constants, so no request data is kept between calls.
 */
@Controller
@Scope("prototype")
@RequestMapping("/console/lookup")
public class LookupTypeController implements LoaderConstant {
	/**
	 * Shared by all handlers; failures are logged with the remote URL and the error description
	 * from the response.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(LookupTypeController.class);

	/**
	 * Supplies the current application id used when saving types and when resolving display names.
	 */
	@Autowired
	private SysApplicationAPI sysApplicationAPI;

	/**
	 * Source of the system language list that getAllLanguage walks to build one translation row
	 * per language.
	 */
	@Autowired
	private SysLanguageAPI sysLanguageAPI;

	/**
	 * Used directly, not over REST, to test whether a lookup type code already exists, both on
	 * import and in validateLookupType.
	 */
	@Autowired
	private SysLookupAPI sysLookupAPI;

	/**
	 * Base path appended to the syslookup host for main and sub operations; the translation
	 * endpoints use their own /api/ys paths instead.
	 */
	private static final String _REST_URL = "/api/platform6/lookup";

	/**
	 * Only "asc" or "desc", in any letter case, pass, so the sort direction put into the order
	 * clause is one of those two words; for example "DESC" passes, while "desc x" fails and leaves
	 * the order clause empty.
	 */
	private static boolean isSortOrder(String sord) {
		return "asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord);
	}

	/**
	 * 系统代码类型管理页面
	 * 
	 * @param request
	 * @param reponse
	 * @return
	 */
	@RequestMapping(value = "toSysLookupTypeManage")
	public ModelAndView toSysLookupTypeManage(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse reponse) {
		// The page reads "url" and "surl" as the base paths for type operations and for entry
		// operations under /operation/sub/.
		ModelAndView mav = new ModelAndView();
		mav.setViewName("avicit/platform6/console/lookuptype/SysLookupTypeManage");
		request.setAttribute("url", "console/lookup/operation/");
		request.setAttribute("surl", "console/lookup/operation/sub/");
		return mav;
	}

	/**
	 * 系统代码类型分页查询
	 * 
	 * @param pageParameter
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/getSysLookupTypesByPage")
	@ResponseBody
	public Map<String, Object> toGetSysLookupTypeByPage(PageParameter pageParameter, HttpServletRequest request) {
		// Builds the search from the "param" JSON or the "keyWord" text, posts it with the order
		// clause and default language to a paged search endpoint, then returns records, page,
		// total and rows for the grid; any remote failure yields an empty map.
		QueryReqBean<LookupTypeDTO> queryReqBean = new QueryReqBean<>();
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<>();
		// Each parameter defaults to "" when absent, so later checks compare with "" rather than
		// null.
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		String appid = SessionHelper.getApplicationId();
		// A keyword replaces the JSON filter completely and, at the try block below, also switches
		// the call to the searchMainByPageOr endpoint.
		if (!"".equals(keyWord)) {
			json = keyWord;
		}
		// The order clause starts with a space so it can be appended to a query; for example sidx
		// "lookupType" with sord "asc" gives " <mapped column> asc" when ComUtil finds a column,
		// and stays empty otherwise.
		String oderby = "";
		if (sidx != null && isSortOrder(sord) && !sidx.equals("")) {
			String cloumnName = ComUtil.getColumn(LookupTypeDTO.class, sidx);
			if (cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		LookupTypeDTO param = null;
		QueryRespBean<LookupTypeDTO> result = null;
		// Dates in the filter JSON are read as yyyy-MM-dd, and any sysApplicationId in the JSON is
		// replaced by the session's application id.
		if (json != null && !"".equals(json)) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			param = JsonHelper.getInstance().readValue(json, dateFormat,
					new TypeReference<LookupTypeDTO>() {
					});
			param.setSysApplicationId(appid);
			queryReqBean.setSearchParams(param);
		} else {
			param = new LookupTypeDTO();
			param.setSysApplicationId(appid);
			queryReqBean.setSearchParams(param);
		}
		// Both branches send the same Muti3Bean of query, order clause and default language code;
		// only the endpoint differs.
		try {
			if (!"".equals(keyWord)) {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchMainByPageOr/v1";
				Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupTypeDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupTypeDTO>>>() {
				});
				// A non-200 code is logged and thrown, so it ends in the catch below like a
				// transport error.
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			} else {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchMainByPage/v1";
				Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupTypeDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupTypeDTO>>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			}
		} catch (Exception ex) {
			// The caller receives an empty map, with no records or rows keys, instead of an error
			// status.
			LOGGER.error(ex.getMessage());
			return map;
		}
		// 把编码值转成汉字显示
		for (LookupTypeDTO dto : result.getResult()) {
			// Each row's stored valid flag and usage modifier codes are overwritten with their
			// names from the PLATFORM_VALID_FLAG and PLATFORM_USAGE_MODIFIER lookups, so the rows
			// returned carry names rather than codes; sysLookupLoader comes from the implemented
			// LoaderConstant interface.
			dto.setValidFlag(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_VALID_FLAG", dto.getValidFlag(), sysApplicationAPI.getCurrentAppId()));
			dto.setUsageModifier(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_USAGE_MODIFIER", dto.getUsageModifier(), sysApplicationAPI.getCurrentAppId()));
		}
		// 处理数据信息
		map.put("records", result.getPageParameter().getTotalCount());// 总结录数
		map.put("page", result.getPageParameter().getPage()); // 当前页
		map.put("total", result.getPageParameter().getTotalPage());
		map.put("rows", result.getResult());
		LOGGER.info("成功获取SysLookupTypeDTO分页数据");
		return map;
	}

	/**
	 * 系统代码类型查询
	 * 
	 * @param pageParameter
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/getSysLookupTypes")
	@ResponseBody
	public Map<String, Object> toGetSysLookupType(PageParameter pageParameter, HttpServletRequest request) {
		// Same flow as the paged query, but it asks for 999999 rows so one page holds every match,
		// URL-decodes the keyword, and returns only records and rows.
		QueryReqBean<LookupTypeDTO> queryReqBean = new QueryReqBean<>();
		// 设置行数，一次取出全部数据
		pageParameter.setRows(999999);
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<>();
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		String appid = SessionHelper.getApplicationId();
		if (!"".equals(keyWord)) {
			try {
				// The keyword is decoded as UTF-8 (for example "%20" becomes a space); if decoding
				// throws, json keeps the "param" value.
				json = URLDecoder.decode(keyWord, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String oderby = "";
		if (sidx != null && isSortOrder(sord) && !sidx.equals("")) {
			String cloumnName = ComUtil.getColumn(LookupTypeDTO.class, sidx);
			if (cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		LookupTypeDTO param = null;
		QueryRespBean<LookupTypeDTO> result = null;
		if (json != null && !"".equals(json)) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			param = JsonHelper.getInstance().readValue(json, dateFormat,
					new TypeReference<LookupTypeDTO>() {
					});
			param.setSysApplicationId(appid);
			queryReqBean.setSearchParams(param);
		} else {
			param = new LookupTypeDTO();
			param.setSysApplicationId(appid);
			queryReqBean.setSearchParams(param);
		}
		try {
			// Keyword present selects the OR search endpoint, as in the paged handler.
			if (!"".equals(keyWord)) {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchMainByPageOr/v1";
				Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupTypeDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupTypeDTO>>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			} else {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchMainByPage/v1";
				Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupTypeDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupTypeDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupTypeDTO>>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			}
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			return map;
		}
		// 把编码值转成汉字显示
		for (LookupTypeDTO dto : result.getResult()) {
			dto.setValidFlag(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_VALID_FLAG", dto.getValidFlag(), sysApplicationAPI.getCurrentAppId()));
			dto.setUsageModifier(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_USAGE_MODIFIER", dto.getUsageModifier(), sysApplicationAPI.getCurrentAppId()));
		}
		// 处理数据信息
		map.put("records", result.getPageParameter().getTotalCount());// 总结录数
		// No page or total keys are put here, since everything arrives in one page.
		map.put("rows", result.getResult());
		LOGGER.info("成功获取SysLookupTypeDTO数据");
		return map;
	}

	/**
	 * 系统代码的打开，修改，删除操作
	 * 
	 * @param type
	 * @param id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/operation/{type}/{id}")
	public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, javax.servlet.http.HttpServletRequest request) throws Exception {
		// The literal string "null" as id means no record to load, so the page opens without a
		// DTO; otherwise the type is fetched in the default language.
		ModelAndView mav = new ModelAndView();
		if (!"null".equals(id)) {
			String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/getMain/v1" + "/" + SessionHelper.getSystemDefaultLanguageCode() + "/" + id;
			ResponseMsg<LookupTypeDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LookupTypeDTO>>() {
			});
			// Unlike the save and delete handlers, a failed fetch here throws out of the handler
			// instead of setting a flag.
			if (!responseMsg.getRetCode().equals("200")) {
				LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
				throw new Exception(responseMsg.getErrorDesc());
			}
			LookupTypeDTO dto = responseMsg.getResponseBody();
			mav.addObject("sysLookupTypeDTO", dto);
		}
		// The view name ends with the path type, so type "Edit" selects the view ending in
		// SysLookupTypeEdit.
		mav.setViewName("ixrano/platform6/console/lookuptype/" + "SysLookupType" + type);
		return mav;
	}

	@RequestMapping("/operation/chooseLanguage/{type}/{id}")
	public ModelAndView toLookupTlPage(@PathVariable String type, @PathVariable String id, javax.servlet.http.HttpServletRequest request) {
		// Sets up the language-choice page: type "1" configures it for lookup type names, any
		// other type for lookup entry names.
		ModelAndView mav = new ModelAndView();
		// An id that is empty or the string "null" leaves the model empty, and the page opens with
		// no url or field settings.
		if (!"null".equals(id) && !id.equals("")) {
			if (type.equals("1")) {
				// The url base has the {type}/{id} shape that getAllLanguage expects, with type
				// "syslookuptypetl" here and "syslookuptl" in the other branch.
				mav.addObject("url", "console/lookup/operation/syslookuptypetl/" + id + "/");
				mav.addObject("name", "lookupTypeName");
				mav.addObject("display", "系统代码类型名称");
				mav.addObject("hiddenName", "sysLookupTypeId");
				mav.addObject("hiddendisplay", "系统代码类型id");
				mav.addObject("type", type);
				mav.addObject("flag", true);
			} else {
				mav.addObject("url", "console/lookup/operation/syslookuptl/" + id + "/");
				mav.addObject("name", "lookupName");
				mav.addObject("display", "系统代码名称");
				mav.addObject("hiddenName", "sysLookupId");
				mav.addObject("hiddendisplay", "系统代码id");
				mav.addObject("type", type);
				mav.addObject("flag", false);
			}
		}
		mav.setViewName("avicit/platform6/console/lookuptype/chooseLanguage");
		return mav;
	}

	/**
	 * 系统代码类型主表保存操作
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/save", method = RequestMethod.POST)
	public ModelAndView toSaveSysLookupTypeDTO(HttpServletRequest request) {
		// Reads the type from the "data" JSON; an id equal to "" means insert via saveMain, which
		// returns the new id as main_id, while any other id, null included, is sent to updateMain
		// and its count returned as updateCount.
		ModelAndView mav = new ModelAndView();
		try {
			String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			LookupTypeDTO sysLookupTypeDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat,
					new TypeReference<LookupTypeDTO>() {
					});
			// Language code and application id come from the session and replace whatever the JSON
			// carried.
			sysLookupTypeDTO.setSysLanguageCode(SessionHelper.getSystemDefaultLanguageCode());
			sysLookupTypeDTO.setSysApplicationId(sysApplicationAPI.getCurrentAppId());
			if ("".equals(sysLookupTypeDTO.getId())) {
				// 新增
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/saveMain/v1";
				ResponseMsg<String> responseMsg = RestClient.doPost(url, sysLookupTypeDTO, new GenericType<ResponseMsg<String>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				String id = responseMsg.getResponseBody();
				mav.addObject("main_id", id);
			} else {
				// 修改
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/updateMain/v1";
				ResponseMsg<Integer> responseMsg = RestClient.doPost(url, sysLookupTypeDTO, new GenericType<ResponseMsg<Integer>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				Integer updateCount = responseMsg.getResponseBody();
				mav.addObject("updateCount", updateCount.intValue());// 返回值
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			// Every failure, parsing included, ends here with flag failure and the exception
			// message under "error"; nothing escapes the handler.
			LOGGER.error(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	/**
	 * 系统代码类型主表删除
	 * 
	 * @param ids
	 *            需要删除的ID集合
	 * @return
	 */
	@RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
	public ModelAndView toDeleteSysLookupTypeDTO(@RequestBody String[] ids, HttpServletRequest request) {
		// The id array from the request body is forwarded unchanged, and the remote delete count
		// comes back under "updateCount", the same key the update path uses.
		ModelAndView mav = new ModelAndView();
		try {
			String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/deleteSysLookupTypeByIds/v1";
			ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>() {
			});
			if (!responseMsg.getRetCode().equals("200")) {
				LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
				throw new Exception(responseMsg.getErrorDesc());
			}
			Integer deleteCount = responseMsg.getResponseBody();
			mav.addObject("updateCount", deleteCount.intValue());// 返回值
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	/**
	 * 根究系统代码类型获取详细代码
	 * 
	 * @param pageParameter
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/sub/getSysLookup", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> toGetSysLookupByPid(PageParameter pageParameter, HttpServletRequest request) {
		// Lists the entries of one type: pid selects the parent type, the "param" JSON or keyword
		// forms the filter, and the result is returned as records, page, total and rows.
		QueryReqBean<LookupDTO> queryReqBean = new QueryReqBean<>();
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<>();
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
		String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		if (!"".equals(keyWord)) {
			json = keyWord;
		}
		String oderby = "";
		if (sidx != null && isSortOrder(sord) && !sidx.equals("")) {
			String cloumnName = ComUtil.getColumn(LookupDTO.class, sidx);
			if (cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		LookupDTO param = null;
		QueryRespBean<LookupDTO> result = null;

		// A missing pid becomes "-1", so the search always carries a concrete type id.
		if (pid == null || "".equals(pid)) {
			pid = "-1";
		}
		// Unlike the type queries, this JSON is read without the yyyy-MM-dd date format, and pid
		// overrides any type id in it.
		if (json != null && !"".equals(json)) {
			param = JsonHelper.getInstance().readValue(json, new TypeReference<LookupDTO>() {
			});
			param.setSysLookupTypeId(pid);
			queryReqBean.setSearchParams(param);
		} else {
			param = new LookupDTO();
			param.setSysLookupTypeId(pid);
			queryReqBean.setSearchParams(param);
		}
		try {
			// A keyword selects searchSubByPageOr, otherwise searchSubByPage; both receive query,
			// order clause and default language.
			if (!"".equals(keyWord)) {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchSubByPageOr/v1";
				Muti3Bean<QueryReqBean<LookupDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupDTO>>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			} else {
				String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/searchSubByPage/v1";
				Muti3Bean<QueryReqBean<LookupDTO>, String, String> parameterbean = new Muti3Bean<QueryReqBean<LookupDTO>, String, String>();
				parameterbean.setDto1(queryReqBean);
				parameterbean.setDto2(oderby);
				parameterbean.setDto3(SessionHelper.getSystemDefaultLanguageCode());
				ResponseMsg<QueryRespBean<LookupDTO>> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<QueryRespBean<LookupDTO>>>() {
				});
				if (!responseMsg.getRetCode().equals("200")) {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					throw new Exception(responseMsg.getErrorDesc());
				}
				result = responseMsg.getResponseBody();
			}
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			return map;
		}
		// 把编码值转成汉字显示
		for (LookupDTO dto : result.getResult()) {
			// The name goes into validFlagAlias, so the raw validFlag code stays on each entry for
			// editing.
			dto.setValidFlagAlias(sysLookupLoader.getNameByLooupTypeCodeAndLooupCodeByAppId("PLATFORM_VALID_FLAG", dto.getValidFlag(), sysApplicationAPI.getCurrentAppId()));
		}
		// 处理数据信息
		map.put("records", result.getPageParameter().getTotalCount());// 总结录数
		map.put("page", result.getPageParameter().getPage()); // 当前页
		map.put("total", result.getPageParameter().getTotalPage());
		map.put("rows", result.getResult());
		LOGGER.info("成功获取SysLookupDTO分页数据");
		return map;
	}

	/**
	 * 系统代码明细保存
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/sub/save", method = RequestMethod.POST)
	public ModelAndView toSaveSysLookupDTO(HttpServletRequest request) {
		// The "data" JSON is an array of entries; each is tied to typeid and the default language,
		// then inserted when its id is "" or updated otherwise, one remote call per entry.
		ModelAndView mav = new ModelAndView();
		String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
		String typeid = ServletRequestUtils.getStringParameter(request, "typeid", "");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			LookupDTO[] sysLookupDTOArray = JsonHelper.getInstance().readValue(jsonData, dateFormat,
					new TypeReference<LookupDTO[]>() {
					});
			// Calls run in array order; if one fails, the entries before it have already been
			// posted and stay saved, and the reply is failure.
			for (LookupDTO sysLookupDTO : sysLookupDTOArray) {
				sysLookupDTO.setSysLookupTypeId(typeid);
				sysLookupDTO.setSysLanguageCode(SessionHelper.getSystemDefaultLanguageCode());
				if ("".equals(sysLookupDTO.getId())) {
					// 新增
					String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/insertSub/v1";
					ResponseMsg<String> responseMsg = RestClient.doPost(url, sysLookupDTO, new GenericType<ResponseMsg<String>>() {
					});
					if (!responseMsg.getRetCode().equals("200")) {
						LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
						throw new Exception(responseMsg.getErrorDesc());
					}
					String id = responseMsg.getResponseBody();
					// Repeated addObject calls under one key keep only the last value, so main_id
					// or updateCount reflects the last entry processed.
					mav.addObject("main_id", id);
				} else {
					// 修改
					String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/updateSub/v1";
					ResponseMsg<Integer> responseMsg = RestClient.doPost(url, sysLookupDTO, new GenericType<ResponseMsg<Integer>>() {
					});
					if (!responseMsg.getRetCode().equals("200")) {
						LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
						throw new Exception(responseMsg.getErrorDesc());
					}
					Integer updateCount = responseMsg.getResponseBody();
					mav.addObject("updateCount", updateCount.intValue());// 返回值
				}
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	/**
	 * 系统代码明细删除
	 * 
	 * @param ids
	 *            需要删除的ID集合
	 * @return
	 */
	@RequestMapping(value = "/operation/sub/delete", method = RequestMethod.POST)
	public ModelAndView toDeleteSysLookupDTO(@RequestBody String[] ids, HttpServletRequest request) {
		// Mirrors the type delete, but against deleteSubByIds for entries.
		ModelAndView mav = new ModelAndView();
		try {
			String url = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/deleteSubByIds/v1";
			ResponseMsg<Integer> responseMsg = RestClient.doPost(url, ids, new GenericType<ResponseMsg<Integer>>() {
			});
			if (!responseMsg.getRetCode().equals("200")) {
				LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
				throw new Exception(responseMsg.getErrorDesc());
			}
			Integer deleteCount = responseMsg.getResponseBody();
			mav.addObject("updateCount", deleteCount.intValue()); // 返回值
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	/**
	 * 获取所有的系统支持的语言，并返回含有所有语言tl的信息
	 * 
	 * @param id
	 * @param type
	 * @return
	 */
	@RequestMapping("/operation/{type}/{id}/getAllLanguage")
	public ModelAndView getAllLanguage(@PathVariable(value = "id") String id, @PathVariable(value = "type") String type) {
		// Makes one remote POST per system language (three languages mean three calls and three
		// rows), so each language gets a row whether or not a translation exists.
		ModelAndView mv = new ModelAndView();
		Collection<SysLanguage> sysLanguageCollection = sysLanguageAPI.getAllSysLanguages();
		Collection<Map<String, String>> result = new ArrayList<>(sysLanguageCollection.size());
		Map<String, String> map = null;
		String url = "";
		// "syslookuptypetl" selects the type-translation service; any other type value uses the
		// entry-translation service.
		if (type.equals("syslookuptypetl")) {
			url = RestClientConfig.getRestHost("syslookup") + "/api/ys/syslookuptypetl/LookupTypeTlRest/getAllLookupTypeLanguageById/v1";
			for (SysLanguage language : sysLanguageCollection) {
				Muti2Bean<String, String> parameterbean = new Muti2Bean<String, String>();
				parameterbean.setDto1(id);
				parameterbean.setDto2(language.getLanguageCode());
				ResponseMsg<LookupTypeTlDTO> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<LookupTypeTlDTO>>() {
				});
				LookupTypeTlDTO lookupTypeTlDTO = responseMsg.getResponseBody();
				map = new HashMap<>(5);
				String tlid = "";
				String lookupName = "";
				String description = "";
				// Only a null body changes the row: id, name and description are left as empty
				// strings, giving a blank row ready to be filled in.
				if (lookupTypeTlDTO != null) {
					tlid = lookupTypeTlDTO.getId();
					lookupName = lookupTypeTlDTO.getLookupTypeName();
					description = lookupTypeTlDTO.getDescription();
				}
				map.put("id", tlid);
				map.put("lookupTypeName", lookupName);
				map.put("description", description);
				map.put("sysLanguageCode", language.getLanguageCode());
				map.put("sysLanguageName", language.getLanguageName());
				// The parent id is carried in each row so that a save can send the rows back as
				// they are.
				map.put("sysLookupTypeId", id);
				result.add(map);
			}
		} else {
			url = RestClientConfig.getRestHost("syslookup") + "/api/ys/syslookuptl/SysLookupTlRest/getAllLookupLanguageById/v1";
			for (SysLanguage language : sysLanguageCollection) {
				Muti2Bean<String, String> parameterbean = new Muti2Bean<String, String>();
				parameterbean.setDto1(id);
				parameterbean.setDto2(language.getLanguageCode());
				ResponseMsg<LookupTlDTO> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<LookupTlDTO>>() {
				});
				LookupTlDTO lookupTlDTO = responseMsg.getResponseBody();
				map = new HashMap<>(5);
				String tlid = "";
				String lookupName = "";
				String description = "";
				if (lookupTlDTO != null) {
					tlid = lookupTlDTO.getId();
					lookupName = lookupTlDTO.getLookupName();
					description = lookupTlDTO.getDescription();
				}
				map.put("id", tlid);
				map.put("lookupName", lookupName);
				map.put("description", description);
				map.put("sysLanguageCode", language.getLanguageCode());
				map.put("sysLanguageName", language.getLanguageName());
				map.put("sysLookupId", id);
				result.add(map);
			}
		}
		mv.addObject("rows", result);
		return mv;
	}

	@RequestMapping(value = "/operation//syslookuptypetl/{pid}/save", method = RequestMethod.POST)
	public ModelAndView toSaveSyslookupTypeTl(@PathVariable(value = "pid") String pid, HttpServletRequest request) {
		// Receives the translation rows from the language page as a JSON array in "datas",
		// converts each row to a LookupTypeTlDTO, and posts them together with the type id to
		// insertOrUpdateSysLookupTypeTl.
		ModelAndView mav = new ModelAndView();
		String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
		// An absent "datas" parameter yields the default "" and ends with flag failure and no
		// error text.
		if (datas == "") {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			return mav;
		}
		try {
			List<Map<String, Object>> listMap = JsonUtil.parseJSON2List(datas);
			List<LookupTypeTlDTO> list = new ArrayList<>();
			for (Map<String, Object> map : listMap) {
				// The display-only sysLanguageName keys are removed through the iterator, since
				// removing from the key set inside a for-each loop would throw
				// ConcurrentModificationException; the remaining keys are then copied onto the
				// DTO.
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (key.startsWith("sysLanguageName")) {
						iterator.remove();
					}
				}
				LookupTypeTlDTO sysLookupTypeTl = new LookupTypeTlDTO();
				PojoUtil.Map2Pojo(map, sysLookupTypeTl);
				list.add(sysLookupTypeTl);
			}
			// All rows travel in one call, with dto1 as the parent type id and dto2 as the list.
			Muti2Bean<String, List<LookupTypeTlDTO>> parameterbean = new Muti2Bean<String, List<LookupTypeTlDTO>>();
			parameterbean.setDto1(pid);
			parameterbean.setDto2(list);
			String url = RestClientConfig.getRestHost("syslookup") + "/api/ys/syslookuptypetl/LookupTypeTlRest/insertOrUpdateSysLookupTypeTl/v1";
			ResponseMsg<String> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<String>>() {
			});
			if (!responseMsg.getRetCode().equals("200")) {
				LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
				throw new Exception(responseMsg.getErrorDesc());
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			// Failures here are logged at debug level and printed, and the caller receives flag
			// failure with the message.
			LOGGER.debug(ex.getMessage());
			ex.printStackTrace();
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	@RequestMapping(value = "/operation//syslookuptl/{pid}/save", method = RequestMethod.POST)
	public ModelAndView toSaveSyslookupTl(@PathVariable(value = "pid") String pid, HttpServletRequest request) {
		// Same flow as the type translation save, for lookup entry translations posted to
		// insertOrUpdateSysLookupTl.
		ModelAndView mav = new ModelAndView();
		String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
		if (datas == "") {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			return mav;
		}
		try {
			List<Map<String, Object>> listMap = JsonUtil.parseJSON2List(datas);
			List<LookupTlDTO> list = new ArrayList<>();
			for (Map<String, Object> map : listMap) {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Language names come from the page rows only and are dropped before Map2Pojo.
					if (key.startsWith("sysLanguageName")) {
						iterator.remove();
					}
				}
				LookupTlDTO sysLookupTl = new LookupTlDTO();
				PojoUtil.Map2Pojo(map, sysLookupTl);
				list.add(sysLookupTl);
			}
			Muti2Bean<String, List<LookupTlDTO>> parameterbean = new Muti2Bean<String, List<LookupTlDTO>>();
			parameterbean.setDto1(pid);
			parameterbean.setDto2(list);
			String url = RestClientConfig.getRestHost("syslookup") + "/api/ys/syslookuptl/SysLookupTlRest/insertOrUpdateSysLookupTl/v1";
			ResponseMsg<String> responseMsg = RestClient.doPost(url, parameterbean, new GenericType<ResponseMsg<String>>() {
			});
			if (!responseMsg.getRetCode().equals("200")) {
				LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
				throw new Exception(responseMsg.getErrorDesc());
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);// 返回值
			return mav;
		} catch (Exception ex) {
			LOGGER.debug(ex.getMessage());
			ex.printStackTrace();
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);// 返回值
			return mav;
		}
	}

	/**
     * 根据ID集合导出对应的系统代码,并记录导出操作日志
     *
     * @param response
     * @param request
     */
    @RequestMapping(value = "/operation/export")
    public void toExportSyslookupType(HttpServletResponse response, HttpServletRequest request) {
        // "ids" is a JSON array of type ids; each type is fetched in the current session language
        // with its entries and collected into SysLookupTypeIO pairs for the XML download.
        String ids = ServletRequestUtils.getStringParameter(request, "ids", "");
        JsonHelper jsonHelper = JsonHelper.getInstance();
        String[] typeIds = jsonHelper.readValue(ids, String[].class);
        List<SysLookupTypeIO> typeIOList = new ArrayList<>();
        String lang = SessionHelper.getCurrentLanguageCode();
        // The two URL shapes differ: the main URL ends in language then id, and the sub URL ends
        // in id then language.
        String mainURL = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/getMain/v1/";
        String subURL = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/getSubByPid/v1/";
        StringBuilder errorMsg = new StringBuilder();
        boolean success = true;
        for (String id : typeIds) {
        	LookupTypeDTO lookupTypeDTO = null;
        	List<LookupDTO> lookupDTOList = null;
            // Each id costs two GETs; a failure on either sets success to false, and the whole
            // download becomes an error text file.
            String url = mainURL + lang + "/" + id;
            ResponseMsg<LookupTypeDTO> mainResponseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<LookupTypeDTO>>() {});
            if (mainResponseMsg.getRetCode().equals("200")) {
            	lookupTypeDTO = mainResponseMsg.getResponseBody();
            	url = subURL + id + "/" + lang;
            	ResponseMsg<List<LookupDTO>> subResponseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<LookupDTO>>>() {});
            	// If only the entry fetch fails, the type is still added with a null sub list,
            	// though the file written is then the error text.
            	if (subResponseMsg.getRetCode().equals("200")) {
            		lookupDTOList = subResponseMsg.getResponseBody();
            	} else {
            		success = false;
            		LOGGER.error("url:" + url + ", error:" + subResponseMsg.getErrorDesc());
            		errorMsg.append(subResponseMsg.getErrorDesc());
            	}
            	// A 200 reply with no body means the id matched no type; the id is named in the
            	// error text.
            	if (lookupTypeDTO != null) {
            		// The exported type records the current session language, which import later
            		// keeps as it is.
            		lookupTypeDTO.setSysLanguageCode(SessionHelper.getCurrentLanguageCode());
            		SysLookupTypeIO typeIO = new SysLookupTypeIO();
            		typeIO.setLookupTypeDTO(lookupTypeDTO);
            		typeIO.setSubList(lookupDTOList);
            		typeIOList.add(typeIO);
            	} else {
            		success = false;
            		errorMsg.append("ID: '" + id + "'对应的通用代码类型不存在");
            	}
            } else {
            	success = false;
            	LOGGER.error("url:" + url + ", error:" + mainResponseMsg.getErrorDesc());
            	errorMsg.append(mainResponseMsg.getErrorDesc());
            }
        }
        String fileName = "";
        if (success) {
        	String filePrefix = "通用代码配置_";
        	// The file is named after the first type, with "等" appended when more than one type is
        	// exported. For example, two types named A and B give 通用代码配置_A等.xml; no ids give 通用代码配置_等.xml.
        	String fileSuffix = typeIOList.size() == 1 ? ".xml" : "等.xml";
        	fileName = filePrefix + (typeIOList.isEmpty() ? "" : typeIOList.get(0).getLookupTypeDTO().getLookupTypeName()) + fileSuffix;
        } else {
        	// Any failure produces a text file of the joined error descriptions instead of the
        	// XML.
        	fileName = "导出异常信息.txt";
        }
        try {
			// URL-encoding keeps non-ASCII file names intact in the header; URLEncoder turns
			// spaces into "+".
			response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        OutputStream outputStream = null;
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
        	XStream xstream = new XStream();
			String exportInfo = "";
			PlatformConstant.OpResult result = null;
			if (success) {
				// The whole list is serialised as one XML document; import reads it back with
				// fromXML as a List of SysLookupTypeIO, so the two must use the same types.
				exportInfo = xstream.toXML(typeIOList);
				result = PlatformConstant.OpResult.success;
			} else {
				exportInfo = errorMsg.toString();
				result = PlatformConstant.OpResult.failure;
			}
			// The content is written as UTF-8 bytes and the stream closed before the export is
			// logged, so a write that throws leaves no log entry.
			outputStream.write(exportInfo.getBytes(Charset.forName("UTF-8")));
			outputStream.flush();
            outputStream.close();
			// Logged as a select operation whose result mirrors the success flag.
			SysLogUtil.log("通用代码管理", "导出通用代码XML", PlatformConstant.OpType.select, result, LogBaseFactory.getLogBase());
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 系统代码导入页面
     * @param request
     * @param reponse
     * @return
     */
    @RequestMapping(value = "/operation/importManage")
    public ModelAndView toSysLookUpImportManage(javax.servlet.http.HttpServletRequest request,
                                                javax.servlet.http.HttpServletResponse reponse) {
        ModelAndView mav = new ModelAndView();
        // The import page reads "url" as the base path for posting the upload to
        // /operation/import.
        mav.setViewName("avicit/platform6/console/lookuptype/importSysLookup");
        request.setAttribute("url", "console/lookup/operation/");
        return mav;
    }

    /**
     * 执行XML导入操作
     * @param file
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/import", method = RequestMethod.POST)
    @ResponseBody
    public String toImportSysLookupTypeDTO(@RequestParam("profileFile") MultipartFile file, HttpServletRequest request) {
    	// Reads the uploaded XML, saves each type that does not already exist together with its
    	// entries, counts successes and failures, stores the report in import history, and answers
    	// with a JSON flag and message.
    	String mainURL = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/saveMain/v1";
    	String subURL = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/insertSub/v1";
        Map<String, String> result = new HashMap<>(2);

        if (!file.isEmpty()) {
            try {
                XStream xStream = new XStream();
                // 上传的XML只允许反序列化为平台自身的类型
                XStream.setupDefaultSecurity(xStream);
                // Only classes under the ixrano.platform6 package tree, including nested packages,
                // may be built from the uploaded XML. This is added on top of XStream's default
                // security setup, so any other type named in the file makes fromXML throw, and the
                // request falls through to the generic "file read failed" reply.
                xStream.allowTypesByWildcard(new String[] { "ixrano.platform6.**" });
                // Counts are per type: a type whose entries only partly import counts as a
                // failure, not a success.
                int successCount = 0;
                int failedCount = 0;
                // Row 0 holds the column titles; each error row uses key 0 for the type name and
                // key 1 for the reason.
                List<Map<Integer, String>> errorRecord = new ArrayList<Map<Integer, String>>();
                Map<Integer, String> errorColTitle = new HashMap<Integer, String>(2);
                errorColTitle.put(0, "通用代码名称");
                errorColTitle.put(1, "错误信息");
                errorRecord.add(errorColTitle);
                
                List<SysLookupTypeIO> fileTypeIOs;
                // The stream is closed by try-with-resources even when fromXML throws.
                try (InputStream in = file.getInputStream()) {
                    fileTypeIOs = (List<SysLookupTypeIO>) xStream.fromXML(in);
                }
                for (SysLookupTypeIO typeIO : fileTypeIOs) {
                    LookupTypeDTO lookupTypeDTO = typeIO.getLookupTypeDTO();
                    // The conflict check uses the type code; a matching type is skipped whole, and
                    // none of its entries are sent.
                    if (sysLookupAPI.containsLookupType(lookupTypeDTO.getLookupType())) {
                        LOGGER.error("通用代码类型冲突，已存在" + lookupTypeDTO.getLookupType());
                        Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                        errorInfo.put(0, lookupTypeDTO.getLookupTypeName());
                        errorInfo.put(1, "通用代码类型冲突，系统中已存在" + lookupTypeDTO.getLookupType());
                        errorRecord.add(errorInfo);
                        failedCount++;
                    } else {
                    	// The session application id replaces the exported one, while the language
                    	// code from the file is kept.
                    	lookupTypeDTO.setSysApplicationId(SessionHelper.getApplicationId());
                    	ResponseMsg<String> responseMsg = RestClient.doPost(mainURL, lookupTypeDTO, new GenericType<ResponseMsg<String>>() {});
                    	if ("200".equals(responseMsg.getRetCode())) {
                    		String typeID = responseMsg.getResponseBody();
                    		List<LookupDTO> lookupList = typeIO.getSubList();
                    		// A type with no sub list is still saved, and counts as one success.
                    		if (lookupList != null) {
                    			boolean failed = false;
                    			for (LookupDTO lookup : lookupList) {
                    				// Each entry is re-pointed to the newly created type id,
                    				// replacing the parent id it was exported with.
                    				lookup.setSysLookupTypeId(typeID);
                    				ResponseMsg<String> responseMsg2 = RestClient.doPost(subURL, lookup, new GenericType<ResponseMsg<String>>() {});
                    				// A failed entry does not stop the loop; later entries are
                    				// still posted, and entries already inserted stay saved.
                    				if (!responseMsg2.getRetCode().equals("200")) {
                    					failed = true;
                    				}
                    			}
                    			if (failed) {
                    				Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                                    errorInfo.put(0, lookupTypeDTO.getLookupTypeName());
                                    errorInfo.put(1, "通用代码值导入不完整");
                                    errorRecord.add(errorInfo);
                                    failedCount++;
                    			} else {
                    				successCount++;
                    			}
                    		} else {
                    			successCount++;
                    		}
                    	} else {
                    		// A failed type save records the remote error description and skips
                    		// the type's entries.
                    		LOGGER.error(lookupTypeDTO.getLookupType() + "导入失败");
                            Map<Integer, String> errorInfo = new HashMap<Integer, String>(2);
                            errorInfo.put(0, lookupTypeDTO.getLookupTypeName());
                            errorInfo.put(1, "通用代码导入失败，" + responseMsg.getErrorDesc());
                            errorRecord.add(errorInfo);
                            failedCount++;
                    	}
                    }
                }

                // For example three types with one conflict and one partial entry import give
                // successCount 1, failedCount 2, and three errorRecord rows including the title
                // row.
                ExcelImportReport report = new ExcelImportReport("通用代码导入", successCount, failedCount, errorRecord);
                ImportHistoryRecord importHistoryRecord = SpringFactory.getBean(ImportHistoryRecord.class);
                String appId = SessionHelper.getApplicationId();
                String languageCode = SessionHelper.getSystemDefaultLanguageCode();
                String loginName = SessionHelper.getLoginName(request);
                // The saved report supplies the message returned to the page, and that result is
                // then written to import history with the session's application, language and
                // login name.
                ExcelImportResult importResult = report.saveImportRecord();
                importHistoryRecord.generate2Db(importResult, appId, languageCode, loginName);
                // The reply is success only when no type failed; either way the report message is
                // returned.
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
        // Reached for an empty upload or any exception during reading, saving or reporting.
        result.put("flag", "failure");
        result.put("msg", "文件读取失败！");
        return JsonHelper.getInstance().writeValueAsString(result);
    }
    
    @RequestMapping(value = "/operation/validateLookupType", method = RequestMethod.POST)
    public ModelAndView validateLookupType(@RequestBody Map<String,String> map) throws Exception {
        // Checks that a lookup type code is free: the returned "flag" is true when the submitted
        // "lookupCode" may be used.
        ModelAndView mav = new ModelAndView();
        // With an id the record is being edited, so keeping its own code is allowed; for example
        // editing a type whose code is "A" with "A" submitted gives true even though "A" exists.
        if((map.get("id")!=null)&&(!"".equals(map.get("id")))){
            //更新时效验
            //根据lookupTypeId查询主表的lookupCode(lookupType)，与界面传来的lookupCode比较，判断是否变换过lookupCode
            String urlById = RestClientConfig.getRestHost("syslookup") + _REST_URL + "/getMain/v1/" + SessionHelper.getSystemDefaultLanguageCode() + "/" + map.get("id");
            ResponseMsg<LookupTypeDTO> responseMsg = RestClient.doGet(urlById, new GenericType<ResponseMsg<LookupTypeDTO>>() {
            });
            // A failed fetch of the edited record throws out of the handler rather than returning
            // a flag.
            if (!responseMsg.getRetCode().equals("200")) {
                LOGGER.error("url:" + urlById + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            LookupTypeDTO responseBody = responseMsg.getResponseBody();
            if(responseBody.getLookupType().equals(map.get("lookupCode"))){
                //  未变更lookupCode
                mav.addObject("flag", true);
            }else {
                //  变更过lookupCode，再去库中查询是否存在相应的Code
                Boolean lookupTypeExists = sysLookupAPI.containsLookupType(map.get("lookupCode"));
                //是否存在
                if (lookupTypeExists) {// 存在
                    // A changed code that already belongs to another type gives false.
                    mav.addObject("flag", false);
                } else {// 不存在
                    mav.addObject("flag", true);
                }
            }

        }else{
            // Without an id this is a new type, so the flag is simply whether the code is not yet
            // taken.
            Boolean lookupTypeExists = sysLookupAPI.containsLookupType(map.get("lookupCode"));
            // 存在时不可用
            mav.addObject("flag", !lookupTypeExists);
        }
        return mav;
    }
}
