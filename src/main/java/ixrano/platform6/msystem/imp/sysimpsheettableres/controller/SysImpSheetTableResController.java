/*
 * Serves the page that maps each Excel-import sheet to a table, forwarding a paged query and a
 * batch save to the "imp" service under _REST_URL. The query builds a Muti3Bean the same way as
 * the column-field controller: paging and an optional JSON filter, a checked order clause, and the
 * excel id. Result fields are copied into the response map only on a 200 reply, so an absent excel
 * id yields an empty map. Save posts the whole parsed list in one call and answers with an
 * IxranoResponseBody.
 */
package ixrano.platform6.msystem.imp.sysimpsheettableres.controller;

import ixrano.platform6.api.imp.sysimpsheettableres.dto.SysImpSheetTableResDTO;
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
import ixrano.platform6.core.web.IxranoResponseBody;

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
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 说明：Excel导入数据的sheet与表关系管理-Controller
 */
@Controller
@Scope("prototype")
@RequestMapping("platform6/msystem/imp/sysimpsheettableres/sysImpSheetTableResController")
public class SysImpSheetTableResController implements LoaderConstant
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SysImpSheetTableResController.class);

	/**
	 * Path prefix appended to the imp host for both endpoints of this class.
	 */
	private static final String _REST_URL = "/api/SysImpSheetTableResRest";

	//分页查询
	@RequestMapping(value = "/operation/getSysImpSheetTableRessByPage")
	@ResponseBody
	public Map<String, Object> togetSysImpSheetTableResByPage(PageParameter pageParameter, HttpServletRequest request) {
		QueryReqBean<SysImpSheetTableResDTO> queryReqBean = new QueryReqBean<>();
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<>();
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		// When excelId is empty the try block sends nothing, and the method logs success and
		// returns an empty map.
		String excelId = ServletRequestUtils.getStringParameter(request,"excelId","");
		String keyWord = ServletRequestUtils.getStringParameter(request,"keyWord","");
		String sord = ServletRequestUtils.getStringParameter(request,"sord","");
		String sidx = ServletRequestUtils.getStringParameter(request,"sidx","");
		// A non-empty keyWord replaces param entirely and must itself be DTO JSON.
		if(!"".equals(keyWord)) {
			json = keyWord;
		}
		String oderby = "";
		// only a plain sort direction may be appended to the order clause
		if(sidx != null && sord != null && !"".equals(sord) && !"".equals(sidx)
				&& ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
			// sidx is mapped to a column name, and a null mapping leaves no sort; e.g. sidx mapped
			// to column C with sord=asc gives " C asc".
			String cloumnName = ComUtil.getColumn(SysImpSheetTableResDTO.class, sidx);
			if(cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		SysImpSheetTableResDTO param = null;
		QueryRespBean<SysImpSheetTableResDTO> result = null;
		if (json != null && !"".equals(json)) {
			// Dates in the filter are read as yyyy-MM-dd; this parse runs outside the try, so its
			// exceptions leave the method uncaught here.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<SysImpSheetTableResDTO>() {
			});
			queryReqBean.setSearchParams(param);
		}
		try {
			if(!"".equals(excelId)){
				String url = RestClientConfig.getRestHost("imp") + _REST_URL + "/searchByPage";
				// dto3 carries the excel id that scopes the search.
				Muti3Bean<QueryReqBean<SysImpSheetTableResDTO>,String,String> pream = new Muti3Bean<>();
				pream.setDto1(queryReqBean);
				pream.setDto2(oderby);
				pream.setDto3(excelId);
				ResponseMsg<QueryRespBean<SysImpSheetTableResDTO>> responseMsg = RestClient.doPost(url, pream, new GenericType<ResponseMsg<QueryRespBean<SysImpSheetTableResDTO>>>() {
				});
				if (responseMsg.getRetCode().equals("200")) {
					result = responseMsg.getResponseBody();
					// records holds the total row count, page the current page, total the page
					// count and rows the current page's DTOs.
					map.put("records", result.getPageParameter().getTotalCount());
					map.put("page", result.getPageParameter().getPage());
					map.put("total", result.getPageParameter().getTotalPage());
					map.put("rows", result.getResult());
				} else {
					LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
					// On a non-200 reply the map carries only flag, yet the method still logs
					// success and returns normally.
					map.put("flag", responseMsg.getErrorDesc());

				}
			}
		} catch (Exception ex) {
			// A failing call is logged and returned with the error under "flag".
			LOGGER.error(ex.getMessage());
			map.put("flag", ex.getMessage());
			return map;
		}
		LOGGER.info("成功获取SysImpSheetTableResDTO分页数据");
		return map;
	}

	////保存更新操作
	@RequestMapping(value = "/operation/save", method = RequestMethod.POST)
	@ResponseBody
	public IxranoResponseBody saveOrUpdateSysImpSheetTableRes(HttpServletRequest request) {
		// 前台页面传来的单条或多条信息（有序列化的）
		String datas = ServletRequestUtils.getStringParameter(request, "data", "");
		// A missing or empty data parameter counts as success without calling the service.
		if("".equals(datas)){
			return new IxranoResponseBody(PlatformConstant.OpResult.success);
		}
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			List<SysImpSheetTableResDTO> list = JsonHelper.getInstance().readValue(datas, dateFormat, new TypeReference<List<SysImpSheetTableResDTO>>() {
			});
			// The whole list goes to insertOrUpdateSysImpSheetTableRes in one request, so one
			// reply covers every row.
			String url = RestClientConfig.getRestHost("imp")  + _REST_URL + "/insertOrUpdateSysImpSheetTableRes";
			ResponseMsg<String> responseMsg = RestClient.doPost(url, list, new GenericType<ResponseMsg<String>>() {
			});
			if (responseMsg.getRetCode().equals("200")) {
				return new IxranoResponseBody(PlatformConstant.OpResult.success);
			}
			LOGGER.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			// A non-200 reply becomes a failure body carrying the service's error description.
			return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
		} catch (Exception ex) {
			// Parse or transport exceptions become a failure body with the exception message.
			return new IxranoResponseBody(PlatformConstant.OpResult.failure, ex.getMessage());
		}
	}
}
