/*
 * JUnit 3-style tests for the TMX import chain. Before each test, setUp parses
 * src/test/resources/junit.tmx.utf8 through TMXParse, TMXAttributesFilterImpl and
 * JUnitTestImportTMXProcessor. It keeps the processor's file unit and its map of translation
 * units, keyed by Integer from 0 in the order the units were kept. The tests check the file
 * metadata, the unit count and the fields of the first three units; testSegmentNumbersWithGaps
 * parses its own document but reuses the properties that setUp leaves behind. main picks the test
 * runner.
 */
package com.sun.transtech.alignment_import;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.awtui.TestRunner;
import junit.framework.Assert;
import junit.framework.TestCase;

public class TMXParseTest extends TestCase {

	/**
	 * Static and named after the package, so all test instances log to the same package logger.
	 */
	private static Logger logger = Logger.getLogger("com.sun.transtech.alignment_import");
	
	private TranslationFileUnit tfu;
	/**
	 * Raw map from Integer to TranslationUnit; each lookup casts the value.
	 */
	private Map tuMap;
	private TMXAlignmentImporterProperties properties;

	public TMXParseTest(String name) {
		super(name);
	}

	/**
	 * Exceptions are logged at SEVERE and not rethrown, so after a failed parse tfu and tuMap stay
	 * null and each test errors on first use.
	 */
	protected void setUp() {
		try {
			File fileToProcess = null;
			try {
				fileToProcess = new File("src/test/resources/junit.tmx.utf8");
			} catch(NullPointerException npe) {
				logger.log(Level.WARNING, "Pathname of file to parse is null", npe);
				System.exit(1);
			}
			

			JUnitTestImportTMXProcessor testProc = new JUnitTestImportTMXProcessor(logger);
			TMXAttributesFilterImpl filtParse = new TMXAttributesFilterImpl(testProc, logger);
			properties = new TMXAlignmentImporterProperties();
			// All three TMX version keys point at one DTD under stubs, resolved against the
			// working directory.
			properties.setProperty("TMX11DTD", "stubs/tmx.dtd");
			properties.setProperty("TMX12DTD", "stubs/tmx.dtd");
			properties.setProperty("TMX13DTD", "stubs/tmx.dtd");
			// The results are read only after parse returns, once the processor has seen the whole
			// file.
			new TMXParse(filtParse, logger, properties).parse(fileToProcess, null);
			// retrieve TranslationFileObject and Map of TranslationUnit Objects
			tfu = testProc.getTFU();
			tuMap = testProc.getTuMap();
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception", e);
		}
	}
	
///////////////////////////////////////////////////////////////////////////////////////	
// BEGIN test cases. 

	public void testTFUExists() {
		Assert.assertTrue( !tfu.equals(null) );
	}

	public void testNumberOfTUs() {
		// 26 is the unit count of the fixture file; editing junit.tmx.utf8 means updating this
		// count and the per-unit tests.
		Assert.assertTrue( tuMap.size() == 26 );	
	}

	public void testTFU() {
		Assert.assertEquals(tfu.getWorkspaceBuild(), "Build1");
		Assert.assertEquals(tfu.getModule(), "Module1");
		Assert.assertTrue(tfu.getProjectId() == 2);
		Assert.assertEquals(tfu.getFileIdentifier(), "File1");
		Assert.assertEquals(tfu.getShortBookName(), "ShortBook1");
		Assert.assertEquals(tfu.getSubjectArea(), "education");
	}

	public void testTU1() {
		// Key 0 is the first unit kept. Its two target segments arrive joined with no separator in
		// the formatted target, and the unformatted target stays empty. Its single source segment
		// fills both source forms and allSourceSegs, and its two notes are joined into the
		// localisation comment.
		TranslationUnit tu = (TranslationUnit)tuMap.get(new Integer(0));
		Assert.assertEquals(tu.getSourceLang(), "en-us");
		Assert.assertEquals(tu.getTargLang(), "de-de");
		Assert.assertEquals(tu.getTargFormatted(), "This is german stuff 1 segment 1 of 2This is german stuff 1 segment 2 of 2");
		Assert.assertEquals(tu.getTargUnformatted(), "");
		Assert.assertEquals(tu.getSourceFormatted(), "This is english stuff 1 segment 1 of 1");
		Assert.assertEquals(tu.getSourceUnformatted(), "This is english stuff 1 segment 1 of 1");
		Assert.assertTrue( tu.getNumSourceSegs() == 1 );
		Assert.assertEquals(tu.getAllSourceSegs(), "This is english stuff 1 segment 1 of 1");
		Assert.assertEquals(tu.getComponentType(), "none");
		Assert.assertEquals(tu.getTextTypes(), "none");
		Assert.assertEquals(tu.getMessageKey(), "[SunTrans::Empty]");
		Assert.assertEquals(tu.getVersionIdentifier(), "2.0");
		Assert.assertEquals(tu.getLocComment(), "tuv note 1tuv note 2");
		Assert.assertEquals(tu.getFormatType(), "rtf");
		Assert.assertEquals(tu.getTloText(), "");
	}

	public void testTU21() {
		// Unit 1 carries no message key in the fixture, so the default marker is expected.
		TranslationUnit tu = (TranslationUnit)tuMap.get(new Integer(1));
		Assert.assertEquals(tu.getMessageKey(), "[SunTrans::Empty]");
	}
	
	public void testTU22() {
		// Likewise it has no note, so the localisation comment keeps the marker.
		TranslationUnit tu = (TranslationUnit)tuMap.get(new Integer(1));
		Assert.assertEquals(tu.getLocComment(), "[SunTrans::Empty]");
	}

	public void testTU2() {
		TranslationUnit tu = (TranslationUnit)tuMap.get(new Integer(1));
		Assert.assertEquals(tu.getSourceLang(), "en-us");
		Assert.assertEquals(tu.getTargLang(), "de-de");
		Assert.assertEquals(tu.getTargFormatted(), "This is german stuff 2 segment 1 of 1");
		Assert.assertEquals(tu.getTargUnformatted(), "");
		// With two source segments, the formatted source and allSourceSegs hold both segments
		// joined, while the unformatted source keeps only the first and the count is 2.
		Assert.assertEquals(tu.getSourceFormatted(), "This is english stuff 2 segment 1 of 2This is english stuff 2 segment 2 of 2");
		Assert.assertEquals(tu.getSourceUnformatted(), "This is english stuff 2 segment 1 of 2");
		Assert.assertTrue( tu.getNumSourceSegs() == 2 );
		Assert.assertEquals(tu.getAllSourceSegs(), "This is english stuff 2 segment 1 of 2This is english stuff 2 segment 2 of 2");
		Assert.assertEquals(tu.getComponentType(), "none");
		Assert.assertEquals(tu.getTextTypes(), "none");
		Assert.assertEquals(tu.getMessageKey(), "[SunTrans::Empty]");
		Assert.assertEquals(tu.getVersionIdentifier(), "2.0");
		Assert.assertEquals(tu.getLocComment(), "[SunTrans::Empty]");
		Assert.assertEquals(tu.getFormatType(), "rtf");
		Assert.assertEquals(tu.getTloText(), "");
	}

	public void testTU3() {
			TranslationUnit tu = (TranslationUnit)tuMap.get(new Integer(2));
		Assert.assertEquals(tu.getSourceLang(), "en-us");
		Assert.assertEquals(tu.getTargLang(), "de-de");
		// Here the target has 4 segments and the source 3; the segment count follows the source
		// only.
		Assert.assertEquals(tu.getTargFormatted(), "This is german stuff 3 segment 1 of 4This is german stuff 3 segment 2 of 4This is german stuff 3 segment 3 of 4This is german stuff 3 segment 4 of 4");
		Assert.assertEquals(tu.getTargUnformatted(), "");
		Assert.assertEquals(tu.getSourceFormatted(), "This is english stuff 3 segment 1 of 3This is english stuff 3 segment 2 of 3This is english stuff 3 segment 3 of 3");
		Assert.assertEquals(tu.getSourceUnformatted(), "This is english stuff 3 segment 1 of 3");
		Assert.assertTrue( tu.getNumSourceSegs() == 3 );
		Assert.assertEquals(tu.getAllSourceSegs(), "This is english stuff 3 segment 1 of 3This is english stuff 3 segment 2 of 3This is english stuff 3 segment 3 of 3");
		Assert.assertEquals(tu.getComponentType(), "none");
		Assert.assertEquals(tu.getTextTypes(), "none");
		Assert.assertEquals(tu.getMessageKey(), "[SunTrans::Empty]");
		Assert.assertEquals(tu.getVersionIdentifier(), "2.0");
		Assert.assertEquals(tu.getLocComment(), "[SunTrans::Empty]");
		Assert.assertEquals(tu.getFormatType(), "rtf");
		Assert.assertEquals(tu.getTloText(), "");
	}

	public void testSegmentNumbersWithGaps() throws Exception {
		// a unit without a source is left out; the others keep the segments they have, in order
		File file = TMXAlignmentImporterTest.tmx("gaps.tmx", "", "",
				"<tu><tuv xml:lang=\"de-DE\"><seg>Nur Ziel.</seg></tuv></tu>"
				+ "<tu><tuv xml:lang=\"en-US\"><prop type=\"SunTrans::MultipleSource\">2</prop><seg>Second.</seg></tuv>"
				+ "<tuv xml:lang=\"en-US\"><prop type=\"SunTrans::MultipleSource\">3</prop><seg>Third.</seg></tuv>"
				+ "<tuv xml:lang=\"de-DE\"><prop type=\"SunTrans::MultipleTarget\">2</prop><seg>Zweite.</seg></tuv></tu>");
		JUnitTestImportTMXProcessor testProc = new JUnitTestImportTMXProcessor(logger);
		// properties comes from setUp, which JUnit runs before this method.
		new TMXParse(new TMXAttributesFilterImpl(testProc, logger), logger, properties).parse(file, null);
		// Only the second unit is kept, so it sits at key 0. Its sources numbered 2 and 3 give
		// "Second." as the unformatted source and "Second.Third." joined, and its single target
		// gives "Zweite.".
		Assert.assertEquals(1, testProc.getTuMap().size());
		TranslationUnit tu = (TranslationUnit)testProc.getTuMap().get(new Integer(0));
		Assert.assertEquals("Second.", tu.getSourceUnformatted());
		Assert.assertEquals("Second.Third.", tu.getAllSourceSegs());
		Assert.assertEquals("Zweite.", tu.getTargFormatted());
	}

// END test cases.
///////////////////////////////////////////////////////////////////////////////////////	
	public static void main(String[] args) {
		// No argument runs the AWT runner; "swing" and "awt" choose the GUI runners, and any other
		// argument the text runner.
		if (args.length == 0) {
			TestRunner.run(TMXParseTest.class);
		} else {
			String runner = args[0];
			if (runner.equals("swing"))
				junit.swingui.TestRunner.run(TMXParseTest.class);
			else if (runner.equals("awt"))
				TestRunner.run(TMXParseTest.class);
			else
				junit.textui.TestRunner.run(TMXParseTest.class);
		}
	}
}
