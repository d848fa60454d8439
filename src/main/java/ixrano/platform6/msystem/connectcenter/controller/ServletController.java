/*
 * Spring MVC handlers that let a web page manage servlet connection records held by a remote
 * connect-center REST service, and read WSDL operations and their inputs to fill the form. The
 * handlers can page and sort the list, load one record for an operation page, save, edit, delete
 * and test-run records. Each REST call gets its host from
 * RestClientConfig.getRestHost("connectcenter") and posts through RestClient. Each call treats any
 * retCode other than "200" as an error. Save, edit and test share one step that folds paired
 * paramN/paramV form fields into a single parameter map, so the page must send names and values
 * with matching suffixes. Results go back as a plain map or as ModelAndView entries, with flag and
 * error marking the outcome.
 */
package ixrano.platform6.msystem.connectcenter.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.connectcenter.ImportWsdl;
import ixrano.platform6.api.connectcenter.ServletDTO;
import ixrano.platform6.api.connectcenter.WsMethodInfo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlImporter;
import com.eviware.soapui.model.iface.Operation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Mapped under /servlet/servletController. The handlers keep no per-request state in fields, so
 * each call builds its own request objects and date format.
 */
@Controller
@RequestMapping(value = "/servlet/servletController")
public class ServletController {

	private static Logger logger = LoggerFactory.getLogger(ServletController.class);
	 
	@Autowired
    private SysApplicationAPI sysApplicationAPI;
	
	/**
	 * 获取Servlet信息列表
	 * @param pageParameter
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/getServletsByPage")
	@ResponseBody
	public Map<String,Object> togetServletByPage(PageParameter pageParameter,HttpServletRequest request){
		
		// Carries the page parameters now and, further down, the search DTO to the remote
		// searchByPage call.
		QueryReqBean<ServletDTO> queryReqBean=new QueryReqBean<ServletDTO>();
		queryReqBean.setPageParameter(pageParameter);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Missing parameters come back as empty strings, so the checks below test for "" to decide
		// whether a value was given.
		String json  = ServletRequestUtils.getStringParameter(request,"searchParam","");	
		String keyWord =  ServletRequestUtils.getStringParameter(request,"keyWord","");	
		String sord =  ServletRequestUtils.getStringParameter(request,"sord","");	
		String sidx =  ServletRequestUtils.getStringParameter(request,"sidx","");	
		// The id parameter becomes the classId filter even when it is empty.
		String nodeid =  ServletRequestUtils.getStringParameter(request,"id","");		

		//如果keyWord不为空，则赋予json值
		if(!"".equals(keyWord))
			json = keyWord;

		//拼排序条件
	    String oderby = "";
        // Sorting is used only when both sidx and sord are present. sidx is mapped to a column
        // through ComUtil.getColumn on ServletDTO, and sord must be asc or desc in any letter
        // case; otherwise oderby stays empty and no order is sent.
        if(sidx != null && sord != null && !sord.equals("") && !sidx.equals("")){
            String cloumnName = ComUtil.getColumn(ServletDTO.class,sidx);
            //排序方向只允许asc或desc
            if(cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))){
                // The text starts with a space. With a mapped column C and sord=desc it becomes "
                // C desc".
                oderby = " " + cloumnName +" " + sord;
            }
        }
        
		//查询条件从json中提取，并设置父节点
	    ServletDTO param = new ServletDTO();
					 
		// Dates in the search JSON are read as yyyy-MM-dd.
		DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
		QueryRespBean<ServletDTO> result=null;
		// With no JSON the empty ServletDTO is kept, so classId is the only filter. When keyWord
		// was given, it replaced searchParam above and is parsed here as ServletDTO JSON.
		if(json !=null && !"".equals(json))
		{
			param  = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<ServletDTO>() { });
		}
		// classId is set after parsing, so the node id overrides any classId inside the JSON.
		param.setClassId(nodeid);
		queryReqBean.setSearchParams(param);
		try {
				String restHost= RestClientConfig.getRestHost("connectcenter");
				String restURL = restHost + "/api/ServletRest/searchByPage/v1";
				// Muti2Bean pairs the query request with the order-by string in one POST body. The
				// GenericType tells RestClient how to read the wrapped page result.
				ResponseMsg<QueryRespBean<ServletDTO>> responseMsg=	RestClient.doPost(restURL, new Muti2Bean<>(queryReqBean, oderby),new GenericType<ResponseMsg<QueryRespBean<ServletDTO>>>() {});
				// A non-200 retCode is turned into an exception so the catch below reports it the
				// same way as a transport error.
				if(!responseMsg.getRetCode().equals("200")){
					  logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
					  throw new RuntimeException(responseMsg.getErrorDesc());
				   }
				    logger.debug("调用rest服务成功：" + restURL);
					result=responseMsg.getResponseBody();
	    		
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
				// On failure the caller gets flag=failure and the message instead of paging data.
				map.put("flag", PlatformConstant.OpResult.failure);
				map.put("error", e.getMessage());
				return map;
		}		
		 	//总记录数
		    map.put("records", result.getPageParameter().getTotalCount());
		    //当前页
		    map.put("page", result.getPageParameter().getPage());
		    //总页数
		    map.put("total", result.getPageParameter().getTotalPage());
		    // rows holds the DTO list for the current page. The three keys above are copied from
		    // the page parameters the remote service returns.
		    map.put("rows", result.getResult());
		logger.info("成功获取ServletDTO分页数据");
		return map;
		
	}

	/**
	 * 打开操作页面
	 * @param type
	 * @param id
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/{type}/{id}")
	public ModelAndView toOpertionPage(@PathVariable String type,@PathVariable String id,HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		// The literal string "null" stands for a new record: no fetch is made and the view gets no
		// servletDTO.
		if (!"null".equals(id)) {		
				String restHost= RestClientConfig.getRestHost("connectcenter");
				String restURL = restHost + "/api/ServletRest/get/v1";
				// The id alone is the POST body for the get endpoint. A failed lookup is not
				// caught here, so the exception leaves the handler.
				ResponseMsg<ServletDTO> responseMsg=	RestClient.doPost(restURL, id,new GenericType<ResponseMsg<ServletDTO>>() {});
				if(!responseMsg.getRetCode().equals("200")){
					  logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
					  throw new RuntimeException(responseMsg.getErrorDesc());
				   }
				 logger.debug("调用rest服务成功：" + restURL);
				 ServletDTO dto =	responseMsg.getResponseBody(); 
			     mav.addObject("servletDTO",dto );
		}
		// The view name is the fixed prefix plus the type path segment; for example, type=Edit
		// selects .../servlet/ServletEdit.
		mav.setViewName("avicit/platform6/modules/system/connectcenter/servlet/Servlet"
				+ type);
		return mav;
	}

	
	/**
	 * 保存servletDTO对象
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "/operation/save", method = RequestMethod.POST)
	public ModelAndView toSaveServletDTO(HttpServletRequest request)
			throws UnsupportedEncodingException {
		ModelAndView mav = new ModelAndView();
		// formDataJson holds the whole form as one JSON object of string values.
		String formDataJson = request.getParameter("formDataJson");
		try{
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String,String> formMap= JsonHelper.getInstance().readValue(formDataJson, dateFormat,new TypeReference<Map<String,String>>() { });
			//将成对的paramNxx(参数名)/paramVxx(参数值)合并为param
			Map<String, String> paramMap = new HashMap<>();
			// Each paramN<suffix> key gives a parameter name, and its value is read from the
			// matching paramV<suffix> key; for example, paramN1=user and paramV1=admin become
			// {"user":"admin"}. A missing paramV gives a null value, and duplicate names keep
			// whichever pair comes last in iteration.
			Iterator<String> it = formMap.keySet().iterator();
			while(it.hasNext()){
				String paramName = it.next();
				if(paramName.startsWith("paramN")){
					String key = formMap.get(paramName);
					// substring(6) strips the six-character prefix paramN, so paramN12 leaves the
					// suffix 12.
					String index = paramName.substring(6, paramName.length());
					String valueName = "paramV"+index;
					String value = formMap.get(valueName);
					paramMap.put(key, value);
				}
			}
			ObjectMapper objectMapper = new ObjectMapper();
			String paramValueMap =objectMapper.writeValueAsString(paramMap);
			// The combined map is stored as a JSON string under param, next to the original
			// paramN/paramV keys, which stay in formMap.
			formMap.put("param", paramValueMap);
			
		
			// formDataJson is replaced with the enriched JSON. If serialization fails, the catch
			// keeps the original text and processing goes on.
			formDataJson = objectMapper.writeValueAsString(formMap);
		}catch(JsonProcessingException e1){
			e1.printStackTrace();
		}
		String classId = request.getParameter("classId");
		ServletDTO servletDTO = new ServletDTO();
		// The JSON is parsed again, untyped, only to pull out id and name.
		Map<String,String> m = JsonHelper.getInstance().readValue(formDataJson, HashMap.class );
		String id = m.get("id");
		String name = m.get("name");
		// name arrives URL-encoded inside the JSON and is decoded as UTF-8 here. The other fields
		// stay as sent.
		name = URLDecoder.decode(name, "UTF-8");
		servletDTO.setName(name);
		servletDTO.setId(id);
		// The full enriched form JSON, not just selected fields, is stored as UTF-8 bytes in
		// connectInfo.
		servletDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
		// classId comes from a separate request parameter, not from the form JSON.
		servletDTO.setClassId(classId);
		// Both save and edit store the record with isUsed set to "0".
		servletDTO.setIsUsed("0");
		
		try{
				String restHost= RestClientConfig.getRestHost("connectcenter");
				String restURL = restHost + "/api/ServletRest/save/v1";
				// The save endpoint answers with a string body, which this handler does not pass
				// on.
				ResponseMsg<String> responseMsg=	RestClient.doPost(restURL, servletDTO,new GenericType<ResponseMsg<String>>() {});
				if(!responseMsg.getRetCode().equals("200")){
					  logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
					  throw new RuntimeException(responseMsg.getErrorDesc());
				   }
				    logger.debug("调用rest服务成功：" + restURL);
		}catch(Exception e){
			e.printStackTrace();
			// Failure is reported through the model entries error and flag, not through an HTTP
			// error status.
			mav.addObject("error", e.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			return mav;
		}
		mav.addObject("flag", PlatformConstant.OpResult.success);
		return mav;
	}
	
	/**
	 * 修改servletDTO对象
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "/operation/saveEdit", method = RequestMethod.POST)
	public ModelAndView toSaveEditServletDTO(HttpServletRequest request)
			throws UnsupportedEncodingException {
		ModelAndView mav = new ModelAndView();
		String formDataJson = request.getParameter("formDataJson");
		try{
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String,String> formMap= JsonHelper.getInstance().readValue(formDataJson, dateFormat,new TypeReference<Map<String,String>>() { });
			//将成对的paramNxx(参数名)/paramVxx(参数值)合并为param
			Map<String, String> paraMap = new HashMap<>();
			// Same paramN/paramV pairing as in the save handler.
			Iterator<String> it = formMap.keySet().iterator();
			while(it.hasNext()){
				String paramName = it.next();
				if(paramName.startsWith("paramN")){
					String key = formMap.get(paramName);
					String index = paramName.substring(6, paramName.length());
					String valueName = "paramV"+index;
					String value = formMap.get(valueName);
					paraMap.put(key, value);
				}
			}
			ObjectMapper objectMapper = new ObjectMapper();
			String paramValueMap =objectMapper.writeValueAsString(paraMap);
			formMap.put("param", paramValueMap);
			
			formDataJson = objectMapper.writeValueAsString(formMap);
		}catch(JsonProcessingException e1){
			e1.printStackTrace();
		}
		// Unlike save, classId is not set here. The update DTO carries only id, name, connectInfo
		// and isUsed from this handler.
		ServletDTO servletDTO = new ServletDTO();
		Map<String,String> m = JsonHelper.getInstance().readValue(formDataJson, HashMap.class );
		String id = m.get("id");
		String name = m.get("name");
		name = URLDecoder.decode(name, "UTF-8");
		servletDTO.setName(name);
		servletDTO.setId(id);
		servletDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
		servletDTO.setIsUsed("0");
		try{
				String restHost= RestClientConfig.getRestHost("connectcenter");
				// updateSensitive returns an integer, which is read as ResponseMsg<Integer> but
				// not shown to the page.
				String restURL = restHost + "/api/ServletRest/updateSensitive/v1";
				ResponseMsg<Integer> responseMsg=	RestClient.doPost(restURL, servletDTO,new GenericType<ResponseMsg<Integer>>() {});
				if(!responseMsg.getRetCode().equals("200")){
					  logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
					  throw new RuntimeException(responseMsg.getErrorDesc());
				   }
				    logger.debug("调用rest服务成功：" + restURL);
		}catch(Exception e){
			e.printStackTrace();
			mav.addObject("error", e.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			return mav;
		}
		mav.addObject("flag", PlatformConstant.OpResult.success);
		return mav;
	}
	
	/**
	 * 测试servlet
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping(value = "/operation/testServlet", method = RequestMethod.POST)
	public ModelAndView testServlet(HttpServletRequest request)
			throws UnsupportedEncodingException {
		ModelAndView mav = new ModelAndView();
		String formDataJson = request.getParameter("formDataJson");
		// The whole JSON is URL-decoded before parsing here, while save and edit decode only name.
		formDataJson = URLDecoder.decode(formDataJson, "UTF-8");
		//封装成servlet
		ServletDTO servletDTO = new ServletDTO();
		// The decoded JSON is mapped straight onto ServletDTO, replacing the empty instance
		// created just above.
		servletDTO = JsonHelper.getInstance().readValue(formDataJson, ServletDTO.class);
		// connectInfo holds the decoded form as sent, without the merged param entry that save and
		// edit add.
		servletDTO.setConnectInfo(formDataJson.getBytes("UTF-8"));
		servletDTO.setIsUsed("0");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Map<String,String> formMap= JsonHelper.getInstance().readValue(formDataJson, dateFormat,new TypeReference<Map<String,String>>() { });
		//将成对的paramNxx(参数名)/paramVxx(参数值)合并为参数表
		Map<String, Object> paraMap = new HashMap<>();
		// The pairing result is kept both as a JSON string in param and as the map itself in
		// paramMap, so the test service gets the parameters in both forms.
		Iterator<String> it = formMap.keySet().iterator();
		while(it.hasNext()){
			String paramName = it.next();
			if(paramName.startsWith("paramN")){
				String key = formMap.get(paramName);
				String index = paramName.substring(6, paramName.length());
				String valueName = "paramV"+index;
				String value = formMap.get(valueName);
				paraMap.put(key, value);
			}
		}
 		String paraMapJson = JsonHelper.getInstance().writeValueAsString(paraMap);
 		servletDTO.setParam(paraMapJson);
		servletDTO.setParamMap(paraMap);
		
		try{
			String restHost= RestClientConfig.getRestHost("connectcenter");
			String restURL = restHost + "/api/ServletRest/testServlet/v1";
			// The string body from the test endpoint is the test output returned to the page as
			// result.
			ResponseMsg<String> responseMsg=	RestClient.doPost(restURL, servletDTO,new GenericType<ResponseMsg<String>>() {});
			if(!responseMsg.getRetCode().equals("200")){
				// error is set before the throw and set again with the same message in the catch.
				mav.addObject("error", responseMsg.getErrorDesc());
				logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
				throw new RuntimeException(responseMsg.getErrorDesc());
			   }
			    logger.debug("调用rest服务成功：" + restURL);
			    
		    mav.addObject("flag", PlatformConstant.OpResult.success);
			mav.addObject("result", responseMsg.getResponseBody());
		}catch(Exception e){
			e.printStackTrace();
			mav.addObject("error", e.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		// Both outcomes reach this single return; flag tells the page which case applied.
		return mav;
	}
	
	
	/**
	 * 删除指定servlet信息
	 * @param ids
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
	public ModelAndView toDeleteServletDTO(@RequestBody String[] ids,HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		try {
				String restHost= RestClientConfig.getRestHost("connectcenter");
				String restURL = restHost + "/api/ServletRest/deleteById/v1";
				// The id array from the JSON request body is forwarded as is, and the integer
				// reply is not used.
				ResponseMsg<Integer> responseMsg=	RestClient.doPost(restURL, ids,new GenericType<ResponseMsg<Integer>>() {});
				if(!responseMsg.getRetCode().equals("200")){
					  logger.info("调用rest服务出错：:" + restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
					  throw new RuntimeException(responseMsg.getErrorDesc());
				   }
				 logger.debug("调用rest服务成功：" + restURL);
			    mav.addObject("flag", PlatformConstant.OpResult.success);
			return mav;
		} catch (Exception e) {
			// Errors here are only logged through the logger; no stack trace is printed.
			logger.error(e.getMessage());
			mav.addObject("error", e.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			return mav;
		}

	}
	
	/**
	 * 远程调用读取wsdl接口
	 * @param wsdlurl
	 * @param wsinterface
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/resolveWsdlMethod")
	@ResponseBody
	public ModelAndView resolveWsdlMethod(String wsdlurl, String wsinterface,HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		List<Operation> wsdlOperList = new ArrayList<Operation>();
		List<String> wsdlOperNameList = new ArrayList<String>();
		try{
			// A new soapUI WsdlProject is created on each request, just to hold the imported
			// interfaces.
			WsdlProject project = new WsdlProject();
			// wsdlurl is trimmed before import. A null wsdlurl raises inside the try and is
			// reported as failure.
			WsdlInterface[] wsdls = WsdlImporter.importWsdl(project, wsdlurl.trim());
			for(int i=0;i<wsdls.length;i++){
				// Only the first interface whose name equals wsinterface is used. If none matches,
				// the list stays empty and the handler still reports success with an empty name
				// list.
				if(wsinterface.equals(wsdls[i].getName())){
					wsdlOperList=wsdls[i].getOperationList();
					break;
				}
			}
			if(wsdlOperList.size() > 0){
				for(int j=0;j<wsdlOperList.size();j++){
					wsdlOperNameList.add(wsdlOperList.get(j).getName());
				}
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch(Exception ex){
			  logger.error(ex.getMessage());
			  mav.addObject("error", ex.getMessage());
			  mav.addObject("flag", PlatformConstant.OpResult.failure);
			  return mav;
		}
		mav.addObject("wsdlOperNameList", wsdlOperNameList);
		return mav;
	}
	
	
	@RequestMapping(value = "/operation/resolveWsdlParam")
	@ResponseBody
	public ModelAndView resolveWsdlParam(String soapVersion, String wsdlurl, String wsMethod, HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		// ImportWsdl reads the WSDL for the given SOAP version into per-method descriptions.
		ImportWsdl wsdl = new ImportWsdl();
		List<String> inputNames = new ArrayList<String>();
		List<String> inputNamesStrList = new ArrayList<String>();
		String soapAction = "";
		try{
			List<WsMethodInfo> getProBySoap = wsdl.getProBySoap(soapVersion, wsdlurl.trim());
			for (WsMethodInfo bean : getProBySoap) {
				// The first method whose name equals wsMethod supplies its inputs and SOAP action.
				// With no match, success is returned with an empty paramList and an empty
				// soapAction.
				if(bean.getMethodName().equals(wsMethod)){
					inputNames = bean.getInputNames();
					soapAction = bean.getMethodSoapAction();
					// soapAction is URL-encoded as UTF-8 before it goes into the model.
					soapAction = URLEncoder.encode(soapAction, "UTF-8");
					for(int i=0;i<inputNames.size();i++){
						String inputNamesStr=inputNames.get(i);
						// Each input name keeps only the text after its last colon, so tns:userId
						// becomes userId. A name without a colon is kept whole, because
						// lastIndexOf returns -1 and the substring starts at 0.
						inputNamesStr=inputNamesStr.substring(inputNamesStr.lastIndexOf(":")+1,inputNamesStr.length());
						inputNamesStrList.add(inputNamesStr);
					}
					break;
				}
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch(Exception ex){
			  logger.error(ex.getMessage());
			  mav.addObject("error", ex.getMessage());
			  mav.addObject("flag", PlatformConstant.OpResult.failure);
			  return mav;
		}
		mav.addObject("paramList", inputNamesStrList);
		mav.addObject("soapAction", soapAction);
		return mav;
	}

	/**
	 * 测试连接，按id读出已保存的servlet信息，经测试服务调用它
	 * @param id
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/operation/testConnection")
	@ResponseBody
	public ModelAndView testConnection(String id, HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		String result ="";
		try{
			String restHost= RestClientConfig.getRestHost("connectcenter");
			// The saved record is fetched by id and then posted as returned to the same
			// testServlet endpoint that the testServlet handler uses.
			ResponseMsg<ServletDTO> responseMsg=	RestClient.doPost(restHost + "/api/ServletRest/get/v1", id,new GenericType<ResponseMsg<ServletDTO>>() {});
			if(!responseMsg.getRetCode().equals("200")){
				  // If either call fails, the handler returns failure with that message, and the
				  // test is skipped when the fetch fails.
				  throw new RuntimeException(responseMsg.getErrorDesc());
			   }
			ResponseMsg<String> testMsg=	RestClient.doPost(restHost + "/api/ServletRest/testServlet/v1", responseMsg.getResponseBody(),new GenericType<ResponseMsg<String>>() {});
			if(!testMsg.getRetCode().equals("200")){
				  throw new RuntimeException(testMsg.getErrorDesc());
			   }
			result = testMsg.getResponseBody();
		    mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch(Exception ex){
			  logger.error(ex.getMessage());
			  mav.addObject("error", ex.getMessage());
			  mav.addObject("flag", PlatformConstant.OpResult.failure);
			  return mav;
		}
		
		// testResult carries the string body from the test endpoint, set only on success.
		mav.addObject("testResult", result);
		return mav;
	}
}
