/*
 * Names one log archive: the table that holds it, where "-1" stands for the live log, and a
 * display name.
 */
package ixrano.platform6.api.syslog.dto;

/**
 * 归档的日志表.
 */
public class SysLogArchived
{
    /** 归档表名，"-1"为当前日志 */
    private String archiveTableName;

    /** 归档名称 */
    private String archiveName;

    public String getArchiveTableName()
    {
        return archiveTableName;
    }

    /**
     * Stored unchecked, so callers must handle the "-1" marker before using the value as a table
     * name.
     */
    public void setArchiveTableName(String archiveTableName)
    {
        this.archiveTableName = archiveTableName;
    }

    public String getArchiveName()
    {
        return archiveName;
    }

    public void setArchiveName(String archiveName)
    {
        this.archiveName = archiveName;
    }
}
