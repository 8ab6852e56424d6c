/*
 * Resolves SAX entities by sending only references to tmxattributes.dtd to the location configured
 * under the TMXAttributesDTD property. The constructor reads that location once, so later changes
 * to the properties object do not reach this resolver. resolveEntity ignores the public id and
 * hands the system id to getDTDBySystemId.
 */
package com.sun.transtech.alignment_import;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TMXAttributesEntityResolver implements EntityResolver
{
    private Logger logger = null;
    /**
     * Has the same value as TMXAlignmentImporterProperties.TMX_ATTRIBUTES_DTD, and the two must
     * stay equal for the configured path to be found.
     */
    private static final String TMX_ATTRIBUTES_DTD = "TMXAttributesDTD";
    private String tmxAttributesDtd;
    private TMXAlignmentImporterProperties props;

    public TMXAttributesEntityResolver(Logger logger, TMXAlignmentImporterProperties props)
    {
        this.logger = logger;
        this.props = props;

        this.logger.log(Level.FINER, "Start loading properties file");

        tmxAttributesDtd = this.props.getProperty(TMXAttributesEntityResolver.
                    TMX_ATTRIBUTES_DTD);
        this.logger.log(Level.FINER, "TMX ATTRIBUTES DTD gotten: " +
                        tmxAttributesDtd);

    }

    public InputSource resolveEntity(String publicId, String systemId)
    {
        logger.log(Level.FINER, "Start Resolving Entity");
        logger.log(Level.FINEST, "SystemId = " + systemId);
        logger.log(Level.FINEST, "PublicId = " + publicId);

        return getDTDBySystemId(systemId);
    }

    private InputSource getDTDBySystemId(String systemId)
    {
        logger.log(Level.FINER, "PublicID not found");
        InputSource src = null;
        File sysIdFile = null;

        try
        {
            sysIdFile = new File(systemId);
        } catch (NullPointerException npe)
        {
            logger.log(Level.WARNING, "Pathname of file to parse is null", npe);
            return null;
        }
        logger.log(Level.FINER, "file.getName() = " + sysIdFile.getName());
        // Compares only the last path component, so "dtd/tmxattributes.dtd" and an absolute path
        // ending in that name both resolve to the configured location. The match is case
        // sensitive.
        if (sysIdFile.getName().equals("tmxattributes.dtd"))
        {
            logger.log(Level.FINER, "Using " + tmxAttributesDtd);
            src = new InputSource(tmxAttributesDtd);
        } else
        {
            logger.log(Level.FINEST, "Returning Null");
            // Returning null makes the SAX parser open the system id itself.
            src = null; //don't load anything else
        }
        return src;
    }
}
