/*
 * Keeps everything a parse hands it in memory so a test can inspect it afterwards through the
 * protected getters. The file-level unit is held in one field. Each translation unit goes into a
 * map under the next value of a running counter.
 */
package com.sun.transtech.alignment_import;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JUnitTestImportTMXProcessor implements TMXProcessor
{
    private Logger logger = null;
    private int count;
    /**
     * Keys are Integer values 0, 1, 2 and so on in arrival order, so the third unit processed is
     * stored under key 2.
     */
    private Map tuMap = new HashMap();
    private TranslationFileUnit tfu;

    public JUnitTestImportTMXProcessor(Logger logger)
    {
        this.logger = logger;
        this.logger.log(Level.FINER, "New SimpleTMXProcessor Object Created");

        count = 0;
    }

    public void processTranslationFile(TranslationFileUnit tfu) throws TMXFileProcessorException
    {
        try
        {
            logger.log(Level.FINER, "Start TranslationFileUnit processing");
            // Only the latest file unit is kept; a second call replaces the first.
            this.tfu = tfu;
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
            // The counter is read before it is incremented, so the first unit gets key 0 and count
            // then equals the number of units stored.
            tuMap.put(new Integer(count), tu);
            count++;
            logger.log(Level.FINER, "Finished TranslationUnit processing");
        } catch (Exception e)
        {
            throw new TMXSegmentProcessorException("yuhho");
        }

    }

    protected TranslationFileUnit getTFU()
    {
        return tfu;
    }

    protected Map getTuMap()
    {
        return tuMap;
    }

}
