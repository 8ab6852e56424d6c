/*
 * Two-method callback contract whose file-level and unit-level handlers each declare a distinct
 * checked exception.
 */
package com.sun.transtech.alignment_import;

public interface TMXProcessor {

	public void processTranslationFile(TranslationFileUnit c_tfu)throws TMXFileProcessorException;
	public void processTranslationUnit(TranslationUnit c_tu)throws TMXSegmentProcessorException;

}
