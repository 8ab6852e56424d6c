/*
 * Parses the TMX file named on the command line through a TMXParse built on a
 * TMXAttributesFilterImpl over a JUnitTestImportTMXProcessor. All three share the global logger,
 * whose records are echoed to standard output.
 */
package com.sun.transtech.alignment_import;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class TMXTest {
	
	public TMXTest(String file) {

		Logger logger = Logger.global;
		// Logger and handler both need ALL, since a record is dropped if either level rejects it.
		logger.setLevel(Level.ALL);
		Handler h = new StreamHandler(System.out, new SimpleFormatter());
		h.setLevel(Level.ALL);
		logger.addHandler(h);


		JUnitTestImportTMXProcessor importProcessor = new JUnitTestImportTMXProcessor(logger);
		// parse the TMX file
		File fileToProcess = new File(file);
		TMXAttributesFilterImpl filtParse = new TMXAttributesFilterImpl(importProcessor, logger);
		
		TMXAlignmentImporterProperties properties = new TMXAlignmentImporterProperties();
		properties.setProperty("TMX11DTD", "/space/suntrans2-dtds/tmx11.dtd");
		properties.setProperty("TMX12DTD", "/space/suntrans2-dtds/tmx12.dtd");
		properties.setProperty("TMX13DTD", "/space/suntrans2-dtds/tmx13.dtd");
		try {
			TMXParse parser = new TMXParse(filtParse, logger, properties);
			parser.parse(fileToProcess, null);
		} catch (Exception e) {
			// Any failure ends the run here: the message goes to standard output and the stack
			// trace to standard error.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	
	public static void main(String args[]) {
		new TMXTest(args[0]);

	}
}
