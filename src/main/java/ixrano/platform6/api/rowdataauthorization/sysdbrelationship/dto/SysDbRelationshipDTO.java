/*
 * Carries one row-level data authorization link between a table and a grantee. type gives the kind
 * of grantee and typeId its id. The pream fields carry extra settings, two of which hold
 * department and user ids joined by semicolons, each with an alias field for display names. Every
 * field is a String with plain getters and setters, and there is no validation and no parsing of
 * the lists.
 */
package ixrano.platform6.api.rowdataauthorization.sysdbrelationship.dto;

/**
 * 行级数据授权的表关联.
 */
public class SysDbRelationshipDTO
{
    private String id;

    /** 表id */
    private String tableId;

    /** 授权对象类型：1角色 2部门 3群组 4岗位 5用户 6组织 */
    private String type;

    /** 授权对象id */
    private String typeId;

    /** 标志，"0"为否 */
    private String pream1;

    /**
     * pream2 to pream5 and pream8 to pream11 have no meaning given in this class; they are stored
     * and returned as they are.
     */
    private String pream2;

    private String pream3;

    private String pream4;

    private String pream5;

    /** 部门id，以;分隔 */
    private String pream6;

    /** 用户id，以;分隔 */
    private String pream7;

    private String pream8;

    private String pream9;

    private String pream10;

    private String pream11;

    /** pream6的部门名称 */
    private String pream6Alias;

    /** pream7的用户名称 */
    private String pream7Alias;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTableId()
    {
        return tableId;
    }

    public void setTableId(String tableId)
    {
        this.tableId = tableId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTypeId()
    {
        return typeId;
    }

    public void setTypeId(String typeId)
    {
        this.typeId = typeId;
    }

    public String getPream1()
    {
        return pream1;
    }

    public void setPream1(String pream1)
    {
        this.pream1 = pream1;
    }

    public String getPream2()
    {
        return pream2;
    }

    public void setPream2(String pream2)
    {
        this.pream2 = pream2;
    }

    public String getPream3()
    {
        return pream3;
    }

    public void setPream3(String pream3)
    {
        this.pream3 = pream3;
    }

    public String getPream4()
    {
        return pream4;
    }

    public void setPream4(String pream4)
    {
        this.pream4 = pream4;
    }

    public String getPream5()
    {
        return pream5;
    }

    public void setPream5(String pream5)
    {
        this.pream5 = pream5;
    }

    public String getPream6()
    {
        return pream6;
    }

    /**
     * Stores the raw semicolon-joined id list. Splitting and trimming it, and keeping pream6Alias
     * in step with it, are left to the caller. Setting one without the other leaves the ids and
     * names out of step.
     */
    public void setPream6(String pream6)
    {
        this.pream6 = pream6;
    }

    public String getPream7()
    {
        return pream7;
    }

    /**
     * Same rule as pream6: the user ids are stored unsplit, and pream7Alias is not updated along
     * with them.
     */
    public void setPream7(String pream7)
    {
        this.pream7 = pream7;
    }

    public String getPream8()
    {
        return pream8;
    }

    public void setPream8(String pream8)
    {
        this.pream8 = pream8;
    }

    public String getPream9()
    {
        return pream9;
    }

    public void setPream9(String pream9)
    {
        this.pream9 = pream9;
    }

    public String getPream10()
    {
        return pream10;
    }

    public void setPream10(String pream10)
    {
        this.pream10 = pream10;
    }

    public String getPream11()
    {
        return pream11;
    }

    public void setPream11(String pream11)
    {
        this.pream11 = pream11;
    }

    public String getPream6Alias()
    {
        return pream6Alias;
    }

    public void setPream6Alias(String pream6Alias)
    {
        this.pream6Alias = pream6Alias;
    }

    public String getPream7Alias()
    {
        return pream7Alias;
    }

    public void setPream7Alias(String pream7Alias)
    {
        this.pream7Alias = pream7Alias;
    }
}
