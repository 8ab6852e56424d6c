/*
 * Prints each file unit and each translation unit to standard output using their string form, with
 * FINER log entries before and after each one. Any exception raised while doing so is replaced by
 * the matching processor exception for that level.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleTMXProcessor implements TMXProcessor
{
    private Logger logger = null;

    public SimpleTMXProcessor(Logger logger)
    {
        this.logger = logger;
        this.logger.log(Level.FINER, "New SimpleTMXProcessor Object Created");
    }

    public void processTranslationFile(TranslationFileUnit tfu) throws TMXFileProcessorException
    {
        try
        {
            logger.log(Level.FINER, "Start TranslationFileUnit processing");
            // Printing goes through the unit's toString, so the output format is decided by
            // TranslationFileUnit.
            System.out.println(tfu);
            logger.log(Level.FINER, "Finished TranslationFileUnit processing");
        } catch (Exception e)
        {
            throw new TMXFileProcessorException("yuhho");
        }
    }

    public void processTranslationUnit(TranslationUnit tu)throws TMXSegmentProcessorException
    {
        try
        {
            logger.log(Level.FINER, "Start TranslationUnit processing");
            System.out.println(tu);
            logger.log(Level.FINER, "Finished TranslationUnit processing");
        } catch (Exception e)
        {
            throw new TMXSegmentProcessorException("yuhho");
        }
    }
}
