/*
 * Command-line entry point that imports a TMX file into a database. It copies settings from a
 * properties file into TMXAlignmentImporterProperties. If a third argument is given, it parses an
 * attributes file and picks the TMXAttributes entry that applies. It then opens a JDBC connection
 * and builds the chain TMXParse, TMXAttributesFilterImpl, OracleImportTMXProcessor, so parsed
 * units flow through the filter into the processor. It exits with status 1 on any failure and 0 on
 * success.
 */
package com.sun.transtech.alignment_import;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import oracle.jdbc.OracleDriver;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TMXAlignmentImporter
{
    private static Logger logger =
                       Logger.getLogger("com.sun.transtech.alignment_import");

    public static void main(String[] args)
    {
        FileInputStream fis = null;
        try
        {
            logger.log(Level.FINEST, "argv.length = " + args.length);
            // Only two or three arguments are accepted: for example one or four arguments print
            // the usage line and exit with status 1.
            if (args.length > 3 || args.length < 2)
            {
                System.out.println("Usage: <file.tmx> <.properties file> " +
                                   "[<tmx-atributes.xml>]");
                logger.warning("Incorrect parameters entered");
                System.exit(1);
            }

            File tmx_file = null;
            try
            {
                // The File constructor throws NullPointerException only for a null pathname, which
                // is the one case this catch handles.
                tmx_file = new File(args[0]);
            } catch (NullPointerException npe)
            {
                logger.log(Level.WARNING, "Pathname of file to parse is null",
                           npe);
                System.exit(1);
            }

            Properties props = new Properties();
            TMXAlignmentImporterProperties tmxProperties
                    = new TMXAlignmentImporterProperties();
            try
            {
                fis = new FileInputStream(args[1]);
                // An IOException here is only logged, so execution continues with none of the
                // seven keys copied into tmxProperties.
                props.load(fis);

                // Each of the seven keys is copied with an empty-string default, so a key missing
                // from the file becomes "" rather than null.
                tmxProperties.setProperty(TMXAlignmentImporterProperties.
                                          OUTPUT_DIR, props.getProperty(
                                                  TMXAlignmentImporterProperties
                        .OUTPUT_DIR, ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties
                                          .TMX11_DTD,
                        props.getProperty(TMXAlignmentImporterProperties.TMX11_DTD,
                                          ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties
                                          .TMX12_DTD,
                        props.getProperty(TMXAlignmentImporterProperties.TMX12_DTD,
                                          ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties
                                          .TMX13_DTD,
                        props.getProperty(TMXAlignmentImporterProperties.TMX13_DTD,
                                          ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties
                                          .TMX14_DTD,
                        props.getProperty(TMXAlignmentImporterProperties.TMX14_DTD,
                                          ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties.
                                          TMX_ATTRIBUTES_DTD,
                        props.getProperty(TMXAlignmentImporterProperties.
                                          TMX_ATTRIBUTES_DTD, ""));
                tmxProperties.setProperty(TMXAlignmentImporterProperties
                                          .JDBC_URL, props.getProperty(
                                                  TMXAlignmentImporterProperties
                        .JDBC_URL, ""));

            } catch (IOException ioe)
            {
                logger.log(Level.SEVERE, "Unable to load properties", ioe);
            } finally
            {
                // The finally block closes the stream whether or not loading succeeded, and only
                // if opening it succeeded.
                if (fis != null)
                {
                    fis.close();
                }

            }

            TMXAttributes tmx_attributes = null;
            // Without a third argument tmx_attributes stays null, and the filter then passes every
            // unit to the processor unchanged.
            if (args.length == 3)
            {
                try
                {
                    logger.log(Level.FINEST, "Creating TMXAttributesCollection");
                    TMXAttributesCollection attriCollec
                            = new TMXAttributesCollectionImpl();
                    TMXAttributesHandler attriHand = new
                            TMXAttributesHandlerImpl(logger, attriCollec);

                    // The parser reports what it reads to attriHand, which fills attriCollec;
                    // after parse returns, the collection can be queried.
                    TMXAttributesParser attriParse
                            = new TMXAttributesParser(attriHand, null,
                            tmxProperties, logger);
                    attriParse.parse(new InputSource(args[2]));
                    logger.log(Level.FINEST, "TMXAttributes Parsed");

                    //NOW GET THE TMXATTRIBUTES
                    logger.log(Level.FINEST,
                               "TMXAttributes is Global = " +
                               attriCollec.isGlobal());
                    // A non-global collection is looked up by the TMX file's name without its
                    // directory: "/data/a.tmx" looks up "a.tmx". A global collection uses the
                    // single GLOBAL key for every file.
                    if (!attriCollec.isGlobal())
                    {
                        logger.log(Level.FINEST,
                                   "Getting non global TMXAttributes");
                        tmx_attributes = attriCollec.
                                         getTMXAttributes(tmx_file.getName());
                        logger.log(Level.FINEST, "Got non global TMXAttributes");
                    } else
                    {
                        logger.log(Level.FINEST,
                                   "Getting global TMXAttributes");
                        tmx_attributes = attriCollec.
                                         getTMXAttributes(TMXAttributesCollection.
                                GLOBAL);
                        logger.log(Level.FINEST, "Got global TMXAttributes");
                    }

                } catch (SAXException saxe)
                {
                    logger.log(Level.SEVERE,
                               "SAXException : Failed to read Attributes file",
                               saxe);
                    // Each failure to read the attributes file ends the run with status 1 before
                    // any database work starts.
                    System.exit(1);
                } catch (ParserConfigurationException pce)
                {
                    logger.log(Level.SEVERE,
                               "ParserConfigurationException : Failed to read Attributes file",
                               pce);
                    System.exit(1);
                } catch (IOException ioe)
                {
                    logger.log(Level.SEVERE,
                               "IOException: Failed to read Attributes file",
                               ioe);
                    System.exit(1);
                }
            }

            Connection conn = null;
            String jdbc_url = null;
            // The URL comes from the copied properties, so it is "" when the properties file has
            // no such key.
            jdbc_url = tmxProperties.getProperty(TMXAlignmentImporterProperties.
                    JDBC_URL);

            // The driver is registered before getConnection so that DriverManager can find a
            // driver for the URL.
            DriverManager.registerDriver(new OracleDriver());
            conn = DriverManager.
                   getConnection(jdbc_url);
            // The processor receives the open connection and the address of the index service it
            // uses.
            OracleImportTMXProcessor tmxProcessor = new
                    OracleImportTMXProcessor(logger, tmxProperties,
                                             conn, "http://tmindex.example:8889/suntrans2/suntransindex");

            // Wiring order matters: TMXParse hands each unit to the filter, which merges the
            // attributes and forwards the unit to tmxProcessor.
            TMXAttributesFilter filter
                    = new TMXAttributesFilterImpl(tmxProcessor, logger);
            TMXParse tmxParse = new TMXParse(filter, logger, tmxProperties);

            // makeConnection is called before parsing so the processor is ready when the first
            // unit arrives; releaseConnection follows only after parse returns normally.
            tmxProcessor.makeConnection();
            tmxParse.parse(tmx_file, tmx_attributes);
            tmxProcessor.releaseConnection();
        } catch (Exception e)
        {
            // Any exception not handled above, including SQL and parse errors, is logged as SEVERE
            // and ends the run with status 1.
            logger.log(Level.SEVERE, "Exception", e);
            System.exit(1);
        }

        System.exit(0);

    }
}
