/*
 * Runs three other entry points of the import: TMXTest in a child JVM through
 * TMXAlignmentImporterTest.run, SimpleTMXProcessor inside this JVM behind TMXParse and
 * TMXAttributesFilterImpl with its printed output captured, and OracleImportTMXProcessor built on
 * a connection and a JNDI-bound index URL. It borrows that class's file, database and process
 * helpers but not its setUp, so each test creates what it needs itself.
 */
package com.sun.transtech.alignment_import;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;

import com.sun.tt.search.SunTransIndexServer;

import junit.framework.TestCase;

import oracle.jdbc.OracleDriver;

/**
 * TMXTest, SimpleTMXProcessor and the JNDI constructor of
 * OracleImportTMXProcessor, each as its user runs it.
 */
public class TMXProcessorsTest extends TestCase {

	/**
	 * Bound before the processor is built and unbound to test its failure.
	 */
	private static final String INDEX_URL = "java:comp/env/string/SunTransIndexURL";

	private static Logger logger = Logger.getLogger("com.sun.transtech.alignment_import");

	public TMXProcessorsTest(String name) {
		super(name);
	}

	/**
	 * Only the TMX 1.1 to 1.3 DTD keys, as relative paths, and no JDBCURL.
	 */
	private static TMXAlignmentImporterProperties properties() {
		TMXAlignmentImporterProperties properties = new TMXAlignmentImporterProperties();
		properties.setProperty("TMX11DTD", "stubs/tmx.dtd");
		properties.setProperty("TMX12DTD", "stubs/tmx.dtd");
		properties.setProperty("TMX13DTD", "stubs/tmx.dtd");
		return properties;
	}

	public void testTMXTestTracesParse() throws Exception {
		File file = TMXAlignmentImporterTest.tmx("trace.tmx", "", "",
				TMXAlignmentImporterTest.tu("Trace me.", "de-DE", "Verfolge mich."));
		String output = TMXAlignmentImporterTest.run("com.sun.transtech.alignment_import.TMXTest",
				new String[] {file.getPath()});
		assertTrue(output, output.contains("PCDATA = Trace me."));
		assertTrue(output, output.contains("PCDATA = Verfolge mich."));
		assertTrue(output, output.contains("Finish TMX File Parsing"));
	}

	public void testSimpleTMXProcessorPrintsUnits() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so later output
		// reaches the console even if parsing throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new TMXParse(new TMXAttributesFilterImpl(new SimpleTMXProcessor(logger), logger), logger,
					properties()).parse(new File("example/example.tmx"), null);
		} finally {
			System.setOut(out);
		}
		String output = printed.toString("UTF-8");
		assertTrue(output, output.startsWith("file identifier = install-guide\n"));
		assertTrue(output, output.contains("subject area = education\n"));
		// Languages and format type are printed lowercased.
		assertTrue(output, output.contains("source lang = en-us\ntarget lang = de-de\nformat type = html\n"
				+ "src unformat= Click Next to go on.\nsrc formatte= Click <b>Next</b> to go on.\n"));
		assertTrue(output, output.contains("trg formatte= Klicken Sie auf <b>Weiter</b>, um fortzufahren.\n"));
		assertTrue(output, output.contains("src unformat= Insert the disc.\n"));
		assertTrue(output, output.contains("src unformat= The installation is complete.\n"));
	}

	public void testJNDIConstructorTakesIndexURLFromContainer() throws Exception {
		// A shared in-memory JNDI context, so the InitialContext made here and any the processor
		// creates see the same bindings.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		// Registers OracleDriver so DriverManager accepts the jdbc:oracle:thin URL, which opens
		// the H2 file newDatabase made.
		DriverManager.registerDriver(new OracleDriver());
		String db = TMXAlignmentImporterTest.newDatabase("jndi");
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@" + db);
		InitialContext context = new InitialContext();
		context.bind(INDEX_URL, "http://localhost:8889/suntrans2/suntransindex");
		SunTransIndexServer index = new SunTransIndexServer(8889);
		try {
			// makeConnection must precede parse and releaseConnection follow it; stopping the
			// index in finally frees port 8889 even if parsing fails.
			OracleImportTMXProcessor processor = new OracleImportTMXProcessor(logger, properties(), con);
			TMXParse parse = new TMXParse(new TMXAttributesFilterImpl(processor, logger), logger, properties());
			processor.makeConnection();
			parse.parse(new File("example/example.tmx"), null);
			processor.releaseConnection();
		} finally {
			index.stop();
		}
		// The same three entries as the command-line import of the example.
		assertEquals(TMXAlignmentImporterTest.EXAMPLE_INDEX, index.getIndex().toString());

		// Without the binding, the constructor must fail with TMXParserSetupException.
		context.unbind(INDEX_URL);
		try {
			new OracleImportTMXProcessor(logger, properties(), con);
			fail("no index URL in JNDI");
		} catch (TMXParserSetupException expected) {
		}
	}
}
