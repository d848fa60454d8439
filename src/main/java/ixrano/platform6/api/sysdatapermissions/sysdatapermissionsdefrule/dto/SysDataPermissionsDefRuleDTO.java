/*
 * Data holder for one data-permission rule: its name, match mode, enabled state and organization.
 * All fields are Strings with plain accessors and no checks.
 */
package ixrano.platform6.api.sysdatapermissions.sysdatapermissionsdefrule.dto;

/**
 * 数据权限规则.
 */
public class SysDataPermissionsDefRuleDTO
{
    private String id;

    /** 规则名称 */
    private String ruleName;

    /** 匹配符："0"为或，其他为且 */
    private String matchSymbol;

    /** 状态："0"为启用，其他为停用 */
    private String state;

    /**
     * Organization that owns the rule, stored as given.
     */
    private String orgIdentity;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }

    public String getMatchSymbol()
    {
        return matchSymbol;
    }

    public void setMatchSymbol(String matchSymbol)
    {
        this.matchSymbol = matchSymbol;
    }

    public String getState()
    {
        return state;
    }

    /**
     * Only "0" means enabled, so null or an empty string counts as disabled under the field's
     * rule.
     */
    public void setState(String state)
    {
        this.state = state;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }
}
