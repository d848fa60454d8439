/*
 * Holds the rule for one column of an import sheet as eleven string fields, each with a plain
 * getter and setter and no logic. The fields are an id, field and fieldDesc, checkType, and the
 * five settings required, vcharlength, keyunique, fieldtype and datascale. Two name fields sit
 * beside the coded checkType and keyunique.
 */
package ixrano.platform6.api.imp.sysimpcolumnfiledres.dto;

/**
 * A column field rule of one sheet of an Excel import; checkType and keyunique are codes of the lookups CHECK_TYPE and ONLYORNOT.
 */
public class SysImpColumnFiledResDTO
{
    private String id;
    private String field;
    private String fieldDesc;
    private String checkType;
    private String required;
    /**
     * Kept as text even where the value reads as a number, so callers parse it; a blank or
     * non-numeric string is stored untouched.
     */
    private String vcharlength;
    private String keyunique;
    private String fieldtype;
    /**
     * Like vcharlength, stored as text with no range check.
     */
    private String datascale;
    /**
     * Set separately from checkType: changing checkType leaves this name as it was, so both must
     * be updated together.
     */
    private String checkTypeName;
    /**
     * Likewise independent of keyunique, with no lookup done here.
     */
    private String keyuniqueName;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String field)
    {
        this.field = field;
    }

    public String getFieldDesc()
    {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc)
    {
        this.fieldDesc = fieldDesc;
    }

    public String getCheckType()
    {
        return checkType;
    }

    public void setCheckType(String checkType)
    {
        this.checkType = checkType;
    }

    public String getRequired()
    {
        return required;
    }

    public void setRequired(String required)
    {
        this.required = required;
    }

    public String getVcharlength()
    {
        return vcharlength;
    }

    public void setVcharlength(String vcharlength)
    {
        this.vcharlength = vcharlength;
    }

    public String getKeyunique()
    {
        return keyunique;
    }

    public void setKeyunique(String keyunique)
    {
        this.keyunique = keyunique;
    }

    public String getFieldtype()
    {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype)
    {
        this.fieldtype = fieldtype;
    }

    public String getDatascale()
    {
        return datascale;
    }

    public void setDatascale(String datascale)
    {
        this.datascale = datascale;
    }

    public String getCheckTypeName()
    {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName)
    {
        this.checkTypeName = checkTypeName;
    }

    public String getKeyuniqueName()
    {
        return keyuniqueName;
    }

    public void setKeyuniqueName(String keyuniqueName)
    {
        this.keyuniqueName = keyuniqueName;
    }
}
