/*
 * Serves the admin console's online-user views by reading Redis entries whose keys end in the
 * application id followed by "_SESSION". Each entry is deserialized into a Map, and the
 * SecurityUser stored under "CURRENT_LOGINUSER_SECURITY" is read from it. The paged list endpoint
 * builds a filter map from request parameters and passes it with a Paging object to a private
 * scan, which filters and slices in memory and fills the Paging in place. Other endpoints count
 * sessions, list sessions by login name, and remove one session by id, then post an audit record
 * to a remote REST service. Every endpoint scans all matching keys again on each request.
 */
package ixrano.platform6.msystem.online.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysonline.dto.OnlineUser;
import ixrano.platform6.commons.utils.SerializeUtil;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.redis.RedisTemplate;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/onlineuser/h5OnlineUserController")
public class ConsoleOnlineUserController {

    /**
     * Injected template that runs each scanning callback on a raw Redis connection; deleteSession
     * removes sessions through RedisSessionService instead.
     */
    @Autowired(required = true)
    public RedisTemplate redisTemplate;
    
    /**
     * 获取当前在线用户列表，支持分页及查询
     * 
     * @param pageParameter 分页参数
     * @param request 请求
     * @return mv返回结果
     */
    @RequestMapping("/getOnlineUserListByPage")
    @ResponseBody
    public Map<String, Object> getOnlineUserListByPage(PageParameter pageParameter,HttpServletRequest request) {
        // Grid response: total is the page count, rows the current slice, records the number of
        // matches, page the page number, and result the OpResult ordinal.
        Map<String, Object> mv = new HashMap<>();
        try {
            // The slicing step in getTotalOnlineUserListByPage ends at pageSize * pageNo, so
            // pageNo is used there as a 1-based number.
            int pageNo = pageParameter.getPage();
            int pageSize = pageParameter.getRows();
            
            Paging<OnlineUser> page = new Paging<>();
            page.setPageNo(pageNo);
            page.setPageSize(pageSize);
            page.setAutoCount(true);
            
            Map<String, Object> parameter = new HashMap<>();
            
            // Only a missing parameter is skipped here; a present but empty value is still stored
            // in the filter map.
            String userName = request.getParameter("userName");
            if (userName != null) {
                parameter.put("userName", userName);
            }
            
            String deptName = request.getParameter("deptName");
            if (deptName != null) {
                parameter.put("deptName", deptName);
            }
            
            // Both bounds become epoch milliseconds so they can be compared with login times. A
            // malformed value throws ParseException, which the outer catch turns into the failure
            // result.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTimeStr = request.getParameter("startTime");
            if (startTimeStr != null && !startTimeStr.equals("")) {
                Date startDate = null;
                // A trimmed value longer than 11 characters is parsed as a full timestamp. A
                // shorter one, such as a ten-character date, is padded with a time of day first.
                if (startTimeStr.trim().length() > 11) {
                    startDate = df.parse(startTimeStr);
                } else {
                    // A date-only start bound begins at midnight of that day.
                    String startTime = startTimeStr + " 00:00:00";
                    startDate = df.parse(startTime);
                }
                parameter.put("startTime", startDate.getTime());
            }
            
            String endTimeStr = request.getParameter("endTime");
            if (endTimeStr != null && !endTimeStr.equals("")) {
                Date endDate = null;
                if (endTimeStr.trim().length() > 11) {
                    endDate = df.parse(endTimeStr);
                } else {
                    // A date-only end bound runs to the last second of that day, so the whole day
                    // is included.
                    String endTime = endTimeStr + " 23:59:59";
                    endDate = df.parse(endTime);
                }
                parameter.put("endTime", endDate.getTime());
            }
            
            parameter.put("LanguageCode", SessionHelper.getSystemDefaultLanguageCode());
            // Sets the page's total count and result in place. The scan reads only the userName,
            // deptName, startTime and endTime keys from the map.
            getTotalOnlineUserListByPage(page, parameter);
            
            // When nothing matches, zeros and an empty list are returned, so page is reported as 0
            // rather than the requested page number.
            if (null != page && page.getTotalCount() > 0) {
                mv.put("total", page.getTotalPages());
                mv.put("rows", page.getResult());
                mv.put("records", page.getTotalCount());
                mv.put("page", page.getPageNo());
            } else {
                mv.put("total", 0);
                mv.put("rows", new ArrayList<OnlineUser>());
                mv.put("records", 0);
                mv.put("page", 0);
            }
            mv.put("result", PlatformConstant.OpResult.success.ordinal());
        } catch (Exception e) {
            // Any failure, whether from parsing, Redis or deserialization, leaves rows unset and
            // returns the failure ordinal with a generic message.
            e.printStackTrace();
            mv.put("result", PlatformConstant.OpResult.failure.ordinal());
            mv.put("msg", "后台处理异常,请联系管理员！");
        }
        return mv;
    }

    

    /**
     * 从缓存库中取出得有在线用户信息
     * 
     * @param request request
     * @return mv
     */
    @RequestMapping("/getOnlineUserTotal")
    @ResponseBody
    public Map<String, Object> getOnlineUserTotal(HttpServletRequest request) {
        final Map<String, Object> mav = new HashMap<String, Object>();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Runs the same scan as the paged list but with no filters; only the list size is
        // returned, under "total".
        List<OnlineUser> list = redisTemplate.execute(new RedisCallback<List<OnlineUser>>() {
            @Override
            public List<OnlineUser> doInRedis(RedisConnection jedis) throws DataAccessException {
                List<OnlineUser> list = new ArrayList<>();
                // KEYS matches every key ending in the application id plus "_SESSION".
                Set<byte[]> keys = jedis.keys(("*" + SessionHelper.getApplicationId() + "_SESSION").getBytes());
                OnlineUser onlineUser = null;
                
                boolean match = true;
                for (byte[] key : keys) {
                    onlineUser = new OnlineUser();
                    // Entries that deserialize to null, or that hold no SecurityUser, are skipped,
                    // so the total counts only logged-in sessions.
                    Map session = (Map) SerializeUtil.unserialize(jedis.get(key));
                    if (session == null) {
                        continue;
                    }
                    SecurityUser secuser = (SecurityUser) session.get("CURRENT_LOGINUSER_SECURITY");
                    if (secuser == null) {
                        continue;
                    }
                    
                    onlineUser.setDeptId(secuser.getUser().getDeptId());
                    onlineUser.setDeptName(secuser.getUser().getDeptName() == null ? "" : secuser.getUser().getDeptName());
                    onlineUser.setName(secuser.getUser().getName());
                    onlineUser.setLoginTime(format.format(secuser.getCurrentLoginDateTime()));
                    // Online time is now minus login time in milliseconds. For example, 3,725,000
                    // ms formats as "01小时02分钟05秒". The pattern has no day field, so a 30-hour
                    // session shows 30 hours.
                    long onlineTime = System.currentTimeMillis() - secuser.getCurrentLoginDateTime().getTime();
                    onlineUser.setOnlineTime(DurationFormatUtils.formatDuration(onlineTime, "HH小时mm分钟ss秒"));
                    onlineUser.setIp(secuser.getCurrentLoginIp());
                    onlineUser.setLoginName(secuser.getUser().getLoginName());
                    onlineUser.setUserId(secuser.getUser().getId());
                    // sessionNum is the size of the whole key set, including skipped entries, so
                    // it can exceed the number of rows returned.
                    onlineUser.setSessionNum(keys.size());
                    
                    
                    if (match) {
                        list.add(onlineUser);
                    }
                }
                return list;
            }
        });

        mav.put("total", list.size());
        return mav;
    }

    /**
     * 从缓存库中取出得有在线用户信息, 实现分页
     * 
     * @param page page
     * @param parameter parameter
     */
    private void getTotalOnlineUserListByPage(Paging<OnlineUser> page, Map<String, Object> parameter) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // startTime and endTime arrive as epoch-millisecond Longs from getOnlineUserListByPage. A
        // missing key gives null, which turns off that test.
        final String userName = (String) parameter.get("userName");
        final String deptName = (String) parameter.get("deptName");
        final Long startTime = (Long) parameter.get("startTime");
        final Long endTime = (Long) parameter.get("endTime");

        // Builds one OnlineUser per logged-in session, keeps those that pass every filter, and
        // returns them in key-set iteration order.
        List<OnlineUser> list = redisTemplate.execute(new RedisCallback<List<OnlineUser>>() {
            @Override
            public List<OnlineUser> doInRedis(RedisConnection jedis) throws DataAccessException {
                List<OnlineUser> list = new ArrayList<>();
                OnlineUser onlineUser = null;
                Set<byte[]> keys = jedis.keys(("*" + SessionHelper.getApplicationId() + "_SESSION").getBytes());
                for (byte[] key : keys) {
                    onlineUser = new OnlineUser();
                    Map session = (Map) SerializeUtil.unserialize(jedis.get(key));
                    if (session == null) {
                        continue;
                    }
                    SecurityUser secuser = (SecurityUser) session.get("CURRENT_LOGINUSER_SECURITY");
                    
                    if (secuser == null) {
                        continue;
                    }

                    onlineUser.setDeptId(secuser.getUser().getDeptId());
                    onlineUser.setDeptName(secuser.getUser().getDeptName() == null ? "" : secuser.getUser().getDeptName());
                    onlineUser.setName(secuser.getUser().getName());
                    onlineUser.setLoginTime(format.format(secuser.getCurrentLoginDateTime()));
                    long onlineTime = System.currentTimeMillis() - secuser.getCurrentLoginDateTime().getTime();
                    onlineUser.setOnlineTime(DurationFormatUtils.formatDuration(onlineTime, "HH小时mm分钟ss秒"));
                    onlineUser.setIp(secuser.getCurrentLoginIp());
                    onlineUser.setLoginName(secuser.getUser().getLoginName());
                    onlineUser.setUserId(secuser.getUser().getId());
                    // Like the count endpoint, this is the total number of matched keys, not the
                    // number of filtered rows.
                    onlineUser.setSessionNum(keys.size());
                    
                    // The session id is the key text with the literal "APPLICTIONID" removed;
                    // getPrinciplSessions derives it the same way, so both listings expose the
                    // same id form.
                    String sessionId = new String(key).replaceAll("APPLICTIONID", "");
                    onlineUser.setSessionId(sessionId);
                    
                    boolean match = true;
                    // Formatting and then parsing the login time drops the milliseconds. A login
                    // at 12:00:00.500 becomes 12:00:00.000 and therefore passes an end bound of
                    // 12:00:00.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String s = sdf.format(secuser.getCurrentLoginDateTime());
                    
                    Date loginDate = null;
                    try {
                        loginDate = sdf.parse(s);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    // The name and department filters are case-sensitive substring matches, so a
                    // filter of "Sales" matches the department "North Sales".
                    if (deptName != null && "" != deptName && onlineUser.getDeptName().indexOf(deptName) < 0) {
                        match = false;
                    }
                    
                    if (userName != null && "" != userName && secuser.getUser().getName().indexOf(userName) < 0) {
                        match = false;
                    }
                    
                    // Both time bounds are inclusive: a login time equal to a bound still matches.
                    if (startTime != null && loginDate.getTime() < startTime) {
                        match = false;
                    }
                    
                    if (endTime != null && loginDate.getTime() > endTime) {
                        match = false;
                    }
                    
                    if (match) {
                        list.add(onlineUser);
                    }
                }
                return list;
            }
        });

        // The total count is taken from the full filtered list before slicing, so records reflects
        // every match.
        page.setTotalCount(list.size());
        // Suppose there are 25 matches, pageSize is 10 and pageNo is 2. Since 25 > 20, this takes
        // the list from getFirst() up to index 20.
        if (list.size() > page.getPageSize() * page.getPageNo()) {
            // If getFirst() returns 10, this keeps items 10 to 19.
            list = list.subList(page.getFirst(), page.getPageSize() * page.getPageNo());
        } else if (page.getFirst() > 0) {
            // 最后一页不足一页时只取剩余部分，超出末页时为空
            list = list.subList(Math.min(page.getFirst(), list.size()), list.size());
        }
        // When all matches fit and getFirst() is 0, the list is stored unsliced.
        page.setResult(list);
    }

    /**
     * 获取用户session信息
     * 
     * @param request request
     * @return ModelAndView
     * @throws Exception Exception
     */
    @RequestMapping("/getPrinciplSessions")
    public ModelAndView getPrinciplSessions(HttpServletRequest request) throws Exception {
        // Only rows is added to the ModelAndView; no view name is set here.
        ModelAndView mav = new ModelAndView();
        // A null loginName turns off the filter; otherwise the value is matched as a substring of
        // each user's login name.
        final String principal = request.getParameter("loginName");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, String>> result = redisTemplate.execute(new RedisCallback<List<Map<String, String>>>()  {
            @Override
            public List<Map<String, String>> doInRedis(RedisConnection jedis) throws DataAccessException {
                List<Map<String, String>> result = new ArrayList<>();
                Set<byte[]> keys = jedis.keys(("*" + SessionHelper.getApplicationId() + "_SESSION").getBytes());
                for (byte[] key : keys) {
                    Map session = (Map) SerializeUtil.unserialize(jedis.get(key));
                    if (session == null) {
                        continue;
                    }
                    Map<String, String> map = new HashMap<>();
                    SecurityUser secuser = (SecurityUser) session.get("CURRENT_LOGINUSER_SECURITY");
                    if (secuser == null) {
                        continue;
                    }
                    // lastRequest is the time of this call, not the session's own last access
                    // time.
                    map.put("lastRequest", format.format(new Date()));
                    String sessionId = new String(key).replaceAll("APPLICTIONID", "");
                    map.put("sessionId", sessionId);
                    // The displayed name comes from secuser.getLoginName(), while the filter below
                    // tests secuser.getUser().getLoginName().
                    map.put("name", secuser.getLoginName());
                    // Every row is marked "否" (not expired), because only sessions still present
                    // in Redis are listed.
                    map.put("expired", "否");
                    boolean match = true;
                    if (principal != null && secuser.getUser().getLoginName().indexOf(principal) < 0) {
                        match = false;
                    }
                    if (match) {
                        result.add(map);
                    }
                }
                return result;
            }
        });
        mav.addObject("rows", result);
        return mav;
    }

    /**
     * 踢用户下线
     * 
     * @param request request
     * @return Map
     */
    @RequestMapping("/deleteSession")
    @ResponseBody
    public Map<String, Object> deleteSession(HttpServletRequest request) {
        Map<String, Object> mv = new HashMap<>();
        try {
            String sessionId = request.getParameter("sessionId");
            String username = request.getParameter("userName");
            // The operator's login name, user id and client IP are read from the caller's session
            // and used in the audit record. Any exception on these calls returns the generic
            // failure result.
            String currentuserName = SessionHelper.getLoginName(request);
            String userId = SessionHelper.getSecurityUser(request).getUserId();
            String ip = SessionHelper.getClientIp(request); 
                

            // Only a null sessionId is rejected; an empty string is still passed to removeSession.
            if (sessionId != null) {
                // The session is removed before the audit post. If the post throws, the user has
                // already been logged out but the response reports failure.
                RedisSessionService.getInstance().removeSession(sessionId);
                // The audit record carries the system id, operator, user id and IP, the module
                // label "在线用户", and a message naming the user who was removed.
                Muti3Bean<LogBase, String, String> args = new Muti3Bean<LogBase, String, String>(new LogBase(RestClientConfig.systemid, currentuserName, userId, ip), "在线用户",
                        "用户：" + username + "被踢出！");
                String url = RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/commonrecordlog/v1";
                // The call is posted to the "syshirosecurity" host's log endpoint; its ResponseMsg
                // body is not inspected.
                RestClient.doPost(url, args, new GenericType<ResponseMsg<Void>>() {
                });
                
                
                mv.put("result", PlatformConstant.OpResult.success.ordinal());
            } else {
                mv.put("result", PlatformConstant.OpResult.failure.ordinal());
                mv.put("msg", "后台处理异常,SESSIONID 为空！");
            }
        } catch (Exception e) {
            // Unlike the paged list endpoint, the exception is not printed; only the generic
            // message is returned.
            mv.put("result", PlatformConstant.OpResult.failure.ordinal());
            mv.put("msg", "后台处理异常,请联系管理员！");
        }
        return mv;
    }
}
