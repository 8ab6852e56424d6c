/*
 * Runs TMXAlignmentImporter end to end and checks what it leaves behind. setUp gives each test a
 * new H2 database built from src/main/sql/schema.sql, a properties file that points the importer
 * at that database and at the DTDs, and an empty index server. The importer is started in a child
 * JVM by run(), which stores its exit status in the static exitCode and returns its merged output,
 * so a test reads exitCode only after importer() or run() returns. Results are read back from the
 * same database file through query(), which flattens rows into one string, and from the index
 * server's map. Its static helpers are also used by TMXProcessorsTest.
 */
package com.sun.transtech.alignment_import;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import com.sun.tt.search.SunTransIndexServer;

import junit.framework.TestCase;

import org.h2.tools.RunScript;
import org.xml.sax.InputSource;

/**
 * The import as its user runs it: TMXAlignmentImporter in its own JVM, on a
 * new database, with the SunTrans index stand-in listening on port 8889.
 */
public class TMXAlignmentImporterTest extends TestCase {

	/**
	 * Every generated file, database and copied fixture goes here; write() creates the folder on
	 * demand, and nothing here deletes it between runs.
	 */
	static final File DIR = new File("target/importer-test");

	/** What the index holds after the example is imported into a new database. */
	static final String EXAMPLE_INDEX = "{1=Insert the disc., 2=Click Next to go on., 3=The installation is complete.}";

	/**
	 * Joins each attributes row to its subject name and orders by attributes.id, so a second
	 * stored row follows the first after a ; in query()'s output.
	 */
	private static final String ATTRIBUTES = "select file_identifier, project_id, workspace_build, module,"
			+ " short_book_name, subject, part_no from attributes, subject_area"
			+ " where subject_area_id = subject_area.id order by attributes.id";

	/**
	 * Static, so it holds the status of the most recent run() only.
	 */
	static int exitCode;

	private String db;
	private File properties;
	private SunTransIndexServer index;

	public TMXAlignmentImporterTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		// getName() plus a nanoTime suffix gives each test, and each rerun, a database of its own.
		db = newDatabase(getName());
		String tmxDtd = new File("stubs/tmx.dtd").getAbsolutePath();
		// All four TMX DTD keys point at one file; JDBCURL names the H2 file just created, so the
		// importer's connection and query() see the same data.
		properties = write(getName() + ".properties",
				"TMX11DTD=" + tmxDtd + "\n" + "TMX12DTD=" + tmxDtd + "\n"
				+ "TMX13DTD=" + tmxDtd + "\n" + "TMX14DTD=" + tmxDtd + "\n"
				+ "TMXAttributesDTD=" + new File("src/main/dtd/tmxattributes.dtd").getAbsolutePath() + "\n"
				+ "JDBCURL=jdbc:oracle:thin:@" + db + "\n");
		// Started before each test and stopped in tearDown, so every test begins with an empty
		// index and port 8889 is free again for the next setUp.
		index = new SunTransIndexServer(8889);
	}

	protected void tearDown() {
		index.stop();
	}

	/** Creates a new database from the schema and returns its H2 name. */
	static String newDatabase(String name) throws Exception {
		String db = new File(DIR, name + System.nanoTime()).getAbsolutePath();
		// Empty user and password; the final false makes a failing schema statement throw instead
		// of being skipped.
		RunScript.execute("jdbc:h2:" + db + ";MODE=Oracle", "", "",
				"src/main/sql/schema.sql", StandardCharsets.UTF_8, false);
		return db;
	}

	/** The rows of a query, columns joined by | and rows by ; */
	static String query(String db, String sql) throws Exception {
		// Worked example: rows (1, 'a') and (2, NULL) give "1|a;2|null", since getString returns
		// null for SQL NULL and append writes it as the text null; no rows give the empty string.
		StringBuffer rows = new StringBuffer();
		Connection con = DriverManager.getConnection("jdbc:h2:" + db + ";MODE=Oracle");
		try {
			ResultSet set = con.createStatement().executeQuery(sql);
			ResultSetMetaData meta = set.getMetaData();
			while (set.next()) {
				if (rows.length() > 0) rows.append(";");
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					rows.append(i > 1 ? "|" : "").append(set.getString(i));
				}
			}
		} finally {
			// Closing in finally releases the connection even when the SQL fails.
			con.close();
		}
		return rows.toString();
	}

	static File write(String name, String text) throws IOException {
		DIR.mkdirs();
		File file = new File(DIR, name);
		// Written as UTF-8, the encoding that the prolog built by tmx() declares.
		FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8);
		writer.write(text);
		writer.close();
		return file;
	}

	/** A TMX file from en-US whose header carries the given props. */
	static File tmx(String name, String doctype, String props, String units) throws IOException {
		// doctype goes in before the root exactly as given, so pass "" for no DOCTYPE or a full
		// declaration ending in a newline; props "" leaves the header without a
		// SunTrans::SubjectArea prop.
		return write(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + doctype
				+ "<tmx version=\"1.4\"><header srclang=\"en-US\" datatype=\"plaintext\">" + props
				+ "</header><body>" + units + "</body></tmx>\n");
	}

	static String tu(String source, String targetLang, String target) {
		// source and target go in unescaped, so they must already be well-formed XML content, such
		// as plain text or text with <b> tags.
		return "<tu><tuv xml:lang=\"en-US\"><seg>" + source + "</seg></tuv><tuv xml:lang=\""
				+ targetLang + "\"><seg>" + target + "</seg></tuv></tu>";
	}

	/** Runs a main class in its own JVM as its user does; returns what it printed. */
	static String run(String mainClass, String[] args) throws Exception {
		// Same java binary and class path as this JVM, so the child sees the compiled and test
		// classes; jdk.net.hosts.file makes the child resolve host names from stubs/hosts.
		List command = new ArrayList(Arrays.asList(new String[] {System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=stubs/hosts", "-cp", System.getProperty("java.class.path"), mainClass}));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets tests find logged messages in the returned text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is read to end of stream before waitFor, so a child that writes a lot can't block
		// on a full pipe while this thread waits.
		process.getInputStream().transferTo(out);
		exitCode = process.waitFor();
		return out.toString(StandardCharsets.UTF_8);
	}

	private String importer(String tmxFile, String attributesFile) throws Exception {
		// Argument order: TMX file, properties file, then the optional attributes file.
		String[] args = attributesFile == null
				? new String[] {tmxFile, properties.getPath()}
				: new String[] {tmxFile, properties.getPath(), attributesFile};
		return run("com.sun.transtech.alignment_import.TMXAlignmentImporter", args);
	}

	private String count(String table) throws Exception {
		return query(db, "select count(*) from " + table);
	}

	public void testImportStoresUnitsAndReusesSources() throws Exception {
		importer("example/example.tmx", null);
		assertEquals(0, exitCode);
		assertEquals("install-guide|12|Build7|Installer|InstallGuide|education|[SunTrans::Empty]",
				query(db, ATTRIBUTES));
		// Unit 2 holds markup, so its formatted_text differs and its type is HTML; en-US is split
		// into language en and dialect US.
		assertEquals("1|Insert the disc.|Insert the disc.|Insert the disc.|RTF|en|US"
				+ ";2|Click Next to go on.|Click <b>Next</b> to go on.|Click Next to go on.|HTML|en|US"
				+ ";3|The installation is complete.|The installation is complete.|The installation is complete.|RTF|en|US",
				query(db, "select seg_id, text, formatted_text, all_segs, name, language, dialect from source,"
						+ " format_types, language where format_type_id = format_types.id"
						+ " and language_id = language.id order by seg_id"));
		String targets = "1|Legen Sie die CD ein.|imperative|1.0|de"
				+ ";2|Klicken Sie auf <b>Weiter</b>, um fortzufahren.|[SunTrans::Empty]|1.0|de"
				+ ";3|Die Installation ist abgeschlossen.|[SunTrans::Empty]|1.0|de";
		String targetQuery = "select source_id, target_text, loc_comment, version_identifier, language"
				+ " from target, language where language_id = language.id order by target_id";
		assertEquals(targets, query(db, targetQuery));
		assertEquals(EXAMPLE_INDEX, index.getIndex().toString());

		// the same file again: new targets only, on the stored sources and attributes
		importer("example/example.tmx", null);
		// A repeat import must reuse the three stored sources and the one attributes row, so only
		// targets are added: the expected target rows are the first three twice.
		assertEquals("3", count("source"));
		assertEquals("1", count("attributes"));
		assertEquals(targets + ";" + targets, query(db, targetQuery));
		assertEquals(EXAMPLE_INDEX, index.getIndex().toString());
	}

	public void testFailingUnitIsRolledBack() throws Exception {
		// Units 2 and 3 use a language the database does not hold; unit 3 repeats unit 1's source
		// text.
		File file = tmx("rollback.tmx", "", "<prop type=\"SunTrans::SubjectArea\">education</prop>",
				tu("First unit.", "de-DE", "Erste Einheit.") + tu("Lost unit.", "xx-YY", "Verloren.")
				+ tu("First unit.", "xx-YY", "Wieder verloren.") + tu("Last unit.", "de-DE", "Letzte Einheit."));
		String output = importer(file.getPath(), null);
		// The message shows the code lowercased, xx-YY becoming xx-yy.
		assertTrue(output, output.contains("Language \"xx-yy\" not found."));
		// Only units 1 and 4 remain; the last is expected at seg_id 3, not 2, so an id taken
		// during a rolled-back unit is not handed out again.
		assertEquals("1|First unit.;3|Last unit.", query(db, "select seg_id, text from source order by seg_id"));
		assertEquals("1|Erste Einheit.;3|Letzte Einheit.",
				query(db, "select source_id, target_text from target order by target_id"));
		// The index holds only sources that were kept.
		assertEquals("{1=First unit., 3=Last unit.}", index.getIndex().toString());
	}

	public void testFileWithoutSubjectAreaIsRefused() throws Exception {
		// No props, so the header has no SunTrans::SubjectArea.
		File file = tmx("nosubject.tmx", "", "", tu("A unit.", "de-DE", "Eine Einheit."));
		importer(file.getPath(), null);
		assertEquals(1, exitCode);
		// The refusal leaves no attributes, sources or targets and an empty index.
		assertEquals("0|0|0", query(db, "select (select count(*) from attributes),"
				+ " (select count(*) from source), (select count(*) from target)"));
		assertTrue(index.getIndex().isEmpty());
	}

	public void testOneArgumentPrintsUsage() throws Exception {
		String output = run("com.sun.transtech.alignment_import.TMXAlignmentImporter",
				new String[] {"example/example.tmx"});
		assertEquals(1, exitCode);
		assertTrue(output, output.startsWith("Usage: <file.tmx> <.properties file> [<tmx-atributes.xml>]"));
	}

	public void testAttributesFilesOverrideHeader() throws Exception {
		// The per-TMX file replaces the header's file_identifier, project_id and subject and sets
		// version_identifier 2.0 on every target.
		importer("example/example.tmx", "example/attributes-pertmx.xml");
		assertEquals("install-guide-v2|13|Build7|Installer|InstallGuide|computing|[SunTrans::Empty]",
				query(db, ATTRIBUTES));
		assertEquals("2.0", query(db, "select distinct version_identifier from target"));

		// the global values apply to a TMX file of any name
		File renamed = new File(DIR, "renamed.tmx");
		// REPLACE_EXISTING lets the copy succeed on a rerun in the same folder.
		Files.copy(new File("example/example.tmx").toPath(), renamed.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		importer(renamed.getPath(), "example/attributes-global.xml");
		// The values differ from the first row, so a second attributes row is stored: Build8 and
		// part_no 819-0001 come from the global file, while install-guide, 12 and education keep
		// the header's values.
		assertEquals("install-guide-v2|13|Build7|Installer|InstallGuide|computing|[SunTrans::Empty]"
				+ ";install-guide|12|Build8|Installer|InstallGuide|education|819-0001", query(db, ATTRIBUTES));
		// Targets 4 to 6 come from the second import and must all sit on attributes row 2 with
		// version 1.1, giving a single group.
		assertEquals("2|1.1", query(db, "select attributes_id, version_identifier from target"
				+ " where target_id > 3 group by attributes_id, version_identifier"));
	}

	public void testAttributesFileParsesWithoutProperties() throws Exception {
		// the static parse takes the DTD from beside the attributes file
		Files.copy(new File("src/main/dtd/tmxattributes.dtd").toPath(), new File(DIR, "tmxattributes.dtd").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File file = new File(DIR, "attributes-global.xml");
		Files.copy(new File("example/attributes-global.xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The handler fills this collection during the parse; no properties file or database is
		// involved.
		TMXAttributesCollection attributes = new TMXAttributesCollectionImpl();
		TMXAttributesParser.parse(new InputSource(file.getPath()),
				new TMXAttributesHandlerImpl(Logger.getLogger("com.sun.transtech.alignment_import"), attributes));
		assertEquals("Build8", attributes.getTMXAttributes(TMXAttributesCollection.GLOBAL).getWorkspaceBuild());
	}

	public void testInvalidAttributesFileStopsImport() throws Exception {
		// The global element holds only a module, and the importer is expected to refuse the file.
		File bad = write("bad-attributes.xml", "<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE tmxattributes SYSTEM \"tmxattributes.dtd\">\n"
				+ "<tmxattributes><global><module>NoOverrides</module></global></tmxattributes>\n");
		String output = importer("example/example.tmx", bad.getPath());
		assertEquals(1, exitCode);
		assertTrue(output, output.contains("Failed to read Attributes file"));
		// Empty tables show that the failure stops the import before any row is written.
		assertEquals("0|0", query(db, "select (select count(*) from attributes), (select count(*) from source)"));
	}

	public void testTMX14FileIsStored() throws Exception {
		// Unlike the other files made here, this one carries a DOCTYPE, naming tmx14.dtd.
		File file = tmx("tmx14.tmx", "<!DOCTYPE tmx SYSTEM \"tmx14.dtd\">\n",
				"<prop type=\"SunTrans::SubjectArea\">education</prop>", tu("Version four.", "fr-FR", "Version quatre."));
		importer(file.getPath(), null);
		// fr-FR is stored under language fr; the target joins its source through source_id =
		// seg_id.
		assertEquals("Version four.|Version quatre.|fr",
				query(db, "select text, target_text, language from source, target, language"
						+ " where source_id = seg_id and target.language_id = language.id"));
	}
}
