/*
 * Maps one sheet, named by sheetName, of the Excel identified by excelId to the table tableName,
 * as four plain string properties.
 */
package ixrano.platform6.api.imp.sysimpsheettableres.dto;

/**
 * The relation of one sheet of an imported Excel (excelId) to a table.
 */
public class SysImpSheetTableResDTO
{
    private String id;
    /**
     * Nothing here stops two rows with the same excelId from naming the same sheet or table.
     */
    private String excelId;
    private String sheetName;
    private String tableName;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getExcelId()
    {
        return excelId;
    }

    public void setExcelId(String excelId)
    {
        this.excelId = excelId;
    }

    public String getSheetName()
    {
        return sheetName;
    }

    public void setSheetName(String sheetName)
    {
        this.sheetName = sheetName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
}
