/*
 * Serializable unit for XML export and import that pairs one lookup type with the list of its
 * codes.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;
import java.util.List;

/**
 * XML 导出导入单元：一个通用代码类型及其代码
 */
public class SysLookupTypeIO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private LookupTypeDTO lookupTypeDTO;
    private List<LookupDTO> subList;

    public LookupTypeDTO getLookupTypeDTO()
    {
        return lookupTypeDTO;
    }

    public void setLookupTypeDTO(LookupTypeDTO lookupTypeDTO)
    {
        this.lookupTypeDTO = lookupTypeDTO;
    }

    public List<LookupDTO> getSubList()
    {
        return subList;
    }

    public void setSubList(List<LookupDTO> subList)
    {
        // Keeps the given list reference itself, so later edits to that list show here; null is
        // kept as it is.
        this.subList = subList;
    }
}
