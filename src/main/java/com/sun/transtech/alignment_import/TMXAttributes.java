/*
 * Holds the descriptive attributes of one TMX file: identifiers, a numeric project id, workspace
 * build, module, book name, subject area, part number, format type and version identifier. Every
 * string field starts as an empty string and the project id as -1, so the getters return these
 * defaults until a setter runs. Two of the setters also log their values at FINEST through the
 * logger given to the constructor. toString joins all fields as "name = value" lines.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TMXAttributes
{

    private String fileIdentifier;
    private int projectId;
    private String workspaceBuild;

    private String module;
    private String shortBookName;
    private String subjectArea;
    private String partNo;

    private String formatType;
    private String versionIdentifier;

    /**
     * Only setProjectId and setWorkspaceBuild use this logger, so it must be non-null before
     * either of them is called.
     */
    private Logger logger;

    public TMXAttributes(Logger logger)
    {
        // Empty strings keep the getters and toString from handing out null for fields whose
        // setters are never called.
        this.fileIdentifier = "";
        // getProjectId returns -1 until setProjectId is called, so callers can compare against -1
        // to tell that no id was set.
        this.projectId = -1;
        this.workspaceBuild = "";

        this.module = "";
        this.shortBookName = "";
        this.subjectArea = "";
        this.partNo = "";

        this.formatType = "";
        this.versionIdentifier = "";

        this.logger = logger;
    }

    public void setFileIdentifier(String fileIdentifier)
    {
        this.fileIdentifier = fileIdentifier;
    }

    public void setProjectId(int projectId)
    {
        logger.log(Level.FINEST, "projectid = " + projectId);
        this.projectId = projectId;
    }

    public void setWorkspaceBuild(String workspaceBuild)
    {
        logger.log(Level.FINEST, "workspaceBuild = " + workspaceBuild);
        this.workspaceBuild = workspaceBuild;
        logger.log(Level.FINEST, "end workspaceBuild");
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    public void setShortBookName(String shortBookName)
    {
        this.shortBookName = shortBookName;
    }

    public void setSubjectArea(String subjectArea)
    {
        this.subjectArea = subjectArea;
    }

    public void setPartNo(String partNo)
    {
        this.partNo = partNo;
    }

    public void setFormatType(String formatType)
    {
        this.formatType = formatType;
    }

    public void setVersionIdentifier(String versionIdentifier)
    {
        this.versionIdentifier = versionIdentifier;
    }

    public String getFileIdentifier()
    {
        return this.fileIdentifier;
    }

    public int getProjectId()
    {
        return this.projectId;
    }

    public String getWorkspaceBuild()
    {
        return this.workspaceBuild;
    }

    public String getModule()
    {
        return this.module;
    }

    public String getShortBookName()
    {
        return this.shortBookName;
    }

    public String getSubjectArea()
    {
        return this.subjectArea;
    }

    public String getPartNo()
    {
        return this.partNo;
    }

    public String getFormatType()
    {
        return this.formatType;
    }

    public String getVersionIdentifier()
    {
        return this.versionIdentifier;
    }

    /**
     * Writes one line per field in declaration order, and every line ends in a newline, including
     * the last. A record with no setters called shows "project id = -1" and empty values for
     * everything else.
     */
    public String toString()
    {
        return new String("file identifier = " + this.getFileIdentifier()
                          + "\n"
                          + "project id = " + this.getProjectId() + "\n"
                          + "workspace build = " + this.getWorkspaceBuild()
                          + "\n"
                          + "module = " + this.getModule() + "\n"
                          + "short book name = " + this.getShortBookName()
                          + "\n"
                          + "subject area = " + this.getSubjectArea()
                          + "\n"
                          + "part no = " + this.getPartNo() + "\n"
                          + "format type = " + this.getFormatType() + "\n"
                          + "version identifier = " +
                          this.getVersionIdentifier() + "\n");
    }
}
