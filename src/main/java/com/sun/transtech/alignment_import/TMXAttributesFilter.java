/*
 * Applies TMXAttributes to a translation file unit or a translation unit. Only the file-unit
 * method declares TMXFileProcessorException.
 */
package com.sun.transtech.alignment_import;

public interface TMXAttributesFilter
{
    public void filterTranslationFileUnit(TranslationFileUnit tfu, TMXAttributes tmx_attributes) throws TMXFileProcessorException;
    public void filterTranslationUnit(TranslationUnit tu, TMXAttributes tmx_attributes);
}
