/*
 * Merges command-line TMXAttributes into parsed units before passing them on to a TMXProcessor.
 * File-level values go onto the TranslationFileUnit and unit-level values onto each
 * TranslationUnit. An empty string, or -1 for the project id, means "not given", so the value from
 * the TMX file is kept. When the attributes object is null, every unit is forwarded unchanged.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TMXAttributesFilterImpl implements TMXAttributesFilter
{
    private Logger logger = null;
    private TMXProcessor processor;


    public TMXAttributesFilterImpl(TMXProcessor processor, Logger logger)
    {
        this.processor = processor;
        this.logger = logger;
    }

    public void filterTranslationFileUnit(TranslationFileUnit tfu, TMXAttributes tmx_attributes) throws TMXFileProcessorException
    {
        logger.log(Level.FINEST, "Starting Filter");

        if (tmx_attributes != null)
        {
            logger.log(Level.FINEST, "TMX Attributes not NULL");
            // A non-empty attribute overrides whatever the TMX file supplied: an identifier of "x"
            // replaces the parsed one, while "" leaves it as parsed.
            if (!tmx_attributes.getFileIdentifier().equals(""))
            {
                logger.log(Level.FINEST, "Setting File Identifier = " +
                                         tmx_attributes.getFileIdentifier());
                tfu.setFileIdentifier(tmx_attributes.getFileIdentifier());
            }
            // The project id is numeric, so -1 rather than an empty string marks it as unset; 0 is
            // treated as a real id and applied.
            if (tmx_attributes.getProjectId() != -1)
            {
                logger.log(Level.FINEST, "Setting ProjectId = " +
                           tmx_attributes.getProjectId());
                tfu.setProjectId(tmx_attributes.getProjectId());
            }

            if (!tmx_attributes.getWorkspaceBuild().equals(""))
            {
                logger.log(Level.FINEST, "Setting WorkspaceBuild = " +
                           tmx_attributes.getWorkspaceBuild());
                tfu.setWorkspaceBuild(tmx_attributes.getWorkspaceBuild());
            }
            if (!tmx_attributes.getModule().equals(""))
            {
                logger.log(Level.FINEST, "Setting Module = " +
                           tmx_attributes.getModule());
                tfu.setModule(tmx_attributes.getModule());
            }
            if (!tmx_attributes.getShortBookName().equals(""))
            {
                logger.log(Level.FINEST, "Setting ShortBookName = " +
                           tmx_attributes.getShortBookName());
                tfu.setShortBookName(tmx_attributes.getShortBookName());
            }
            if (!tmx_attributes.getSubjectArea().equals(""))
            {
                logger.log(Level.FINEST, "Setting SubjectArea = " +
                           tmx_attributes.getSubjectArea());
                tfu.setSubjectArea(tmx_attributes.getSubjectArea());
            }
            if (!tmx_attributes.getPartNo().equals(""))
            {
                logger.log(Level.FINEST, "Setting PartNo = " +
                           tmx_attributes.getPartNo());
                tfu.setPartNo(tmx_attributes.getPartNo());
            }

        }else
        {
            logger.log(Level.FINEST, "TMX Attributes is NULL");
        }
        // The unit is forwarded whether or not any attribute was applied, and a
        // TMXFileProcessorException from the processor propagates to the caller.
        this.processor.processTranslationFile(tfu);
    }

    /**
     * Only format type and version identifier are applied per translation unit; the other
     * attributes belong to the file unit.
     */
    public void filterTranslationUnit(TranslationUnit tu, TMXAttributes tmx_attributes)
    {

        if (tmx_attributes != null)
        {
            logger.log(Level.FINEST, "TMX Attributes not NULL");
            if (!tmx_attributes.getFormatType().equals(""))
            {
                logger.log(Level.FINEST, "Setting FormatType = " +
                                         tmx_attributes.getFormatType());
                tu.setFormatType(tmx_attributes.getFormatType());
            }
            if (!tmx_attributes.getVersionIdentifier().equals(""))
            {
                logger.log(Level.FINEST, "Setting VersionIdentifier = " +
                                         tmx_attributes.getVersionIdentifier());
                tu.setVersionIdentifier(tmx_attributes.getVersionIdentifier());
            }

        } else
        {
            logger.log(Level.FINEST, "TMX Attributes is NULL");
        }

        try
        {
            // A processor failure for one unit is logged and not rethrown, so this method returns
            // normally and the caller can go on to the next unit.
            this.processor.processTranslationUnit(tu);
        } catch (TMXSegmentProcessorException tmx_e)
        {
            logger.log(Level.SEVERE, "Unable to process translation unit", tmx_e);
        }
    }

}
