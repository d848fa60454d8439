/*
 * Runs after Shiro login succeeds, completing the signed-in user and publishing it to the HTTP
 * session. It stamps login time and IP on the SecurityUser principal, looks up the chief
 * department and copies its data onto the user. It then writes session attributes and a language
 * cookie. IxranoSubject.authSubject calls it between subject.login and the success log.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysshirolog.utils.HttpRequestResponseHolder;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录成功后把用户、主部门、组织、语言等放入会话
 */
@Service
public class AfterLoginSessionProcess
{
    @Autowired
    private SysUserDeptPositionAPI sysUserDeptPositionAPI;

    @Autowired
    private SysDeptAPI sysDeptAPI;

    public void afterLogin(HttpRequestResponseHolder holder) throws Exception
    {
        // The principal is the SecurityUser built by IxranoAuthorizingRealm, so this needs a
        // completed login on the current subject.
        SecurityUser securityUser = (SecurityUser) SecurityUtils.getSubject().getPrincipal();
        SysUser user = securityUser.getUser();
        securityUser.setCurrentLoginDateTime(new Date());
        // The IP comes from LogUserHolder, which SecurityLogServiceImpl.beforeLogin filled on this
        // same thread.
        securityUser.setCurrentLoginIp(LogUserHolder.getLoginIp());
        SysDept dept = sysDeptAPI.getSysDeptBySysDeptId(sysUserDeptPositionAPI.getChiefDeptIdBySysUserId(user.getId()));
        // Without a chief department, login fails here before any session attribute is written;
        // authSubject then logs the failure and logs the subject out.
        if (dept == null)
        {
            throw new Exception("用户[" + user.getLoginName() + "]没有主部门");
        }
        user.setDeptId(dept.getId());
        user.setDeptName(dept.getDeptName());
        user.setAttribute05(dept.getId());
        // A null language code falls back to zh_CN, for both the session and the cookie.
        String language = user.getLanguageCode() == null ? "zh_CN" : user.getLanguageCode();

        HttpSession session = holder.getRequest().getSession();
        session.setAttribute("userId", user.getId());
        session.setAttribute("deptId", dept.getId());
        session.setAttribute("CURRENT_LOGINUSER", user);
        session.setAttribute("CURRENT_LOGINUSER_SECURITY", securityUser);
        session.setAttribute("CURRENT_ORG_IDENTITY", dept.getOrgIdentity());
        session.setAttribute("CURRENT_DEPT", dept);
        session.setAttribute("CURRENT_DEPT_TL", dept.getDeptName());
        session.setAttribute("CURRENT_LANGUAGE", language);
        session.setAttribute("USER_ADMIN", SecurityUtil.isAdministrator(user.getLoginName()));
        session.setAttribute("LOGINSUCCESSNEXTURL_", "platform/login");
        Cookie cookie = new Cookie("P_L_CODE", language);
        // Path "/" makes the cookie go with requests to every path of the site.
        cookie.setPath("/");
        holder.getResponse().addCookie(cookie);
    }
}
