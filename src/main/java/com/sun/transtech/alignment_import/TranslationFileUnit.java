/*
 * Holds the file-level metadata of one TMX file, which tests read back after a parse. Each setter
 * stores its value and logs it at FINEST, and toString prints every field, one per line.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TranslationFileUnit {

	/**
	 * Text fields start at this marker rather than null, so a getter shows which values the input
	 * never set.
	 */
	private String  fileIdentifier 	= "[SunTrans::Empty]";
	/**
	 * -1 marks a numeric id that was never assigned.
	 */
	private int     projectId 		= -1;
	private String  workspaceBuild 	= "[SunTrans::Empty]";
	private String  module 			= "[SunTrans::Empty]";
	private String  shortBookName 	= "[SunTrans::Empty]";
	/**
	 * Unlike the other text fields, subject area defaults to an empty string.
	 */
	private String  subjectArea 	= "";
	private int     attributeId 	= -1;
	private String  partNo 			= "[SunTrans::Empty]";

	/**
	 * The constructor and every setter use this logger, so it must not be null: construction
	 * throws at once on a null logger.
	 */
	private Logger logger;

	public TranslationFileUnit(Logger l) {
		this.logger = l;
		logger.log(Level.FINER, "New TranslationFileUnit Object Created");
	}

	public String  getFileIdentifier() { return fileIdentifier; }
	public int     getProjectId() { return projectId; }
	public String  getWorkspaceBuild() { return workspaceBuild; }
	public String  getModule() { return module; }
	public String  getShortBookName() { return shortBookName; }
	public String  getSubjectArea() { return subjectArea; }
	public String  getPartNo() { return partNo; }
	public int     getAttributeId() { return attributeId; }


	public void setFileIdentifier(String fid) { 
		fileIdentifier = fid; 
		logger.log(Level.FINEST, "setFileIdentifier = "+fileIdentifier);
	}
	public void setProjectId(int pid) { 
		projectId = pid; 
		logger.log(Level.FINEST, "setProjectId = "+projectId);
	}
	public void setWorkspaceBuild(String ws) { 
		workspaceBuild = ws; 
		logger.log(Level.FINEST, "setWorkspaceBuild = "+workspaceBuild);
	}
	public void setModule(String m) { 
		module = m; 
		logger.log(Level.FINEST, "setModule = "+module);
	}
	public void setShortBookName(String sbn) { 
		shortBookName = sbn; 
		logger.log(Level.FINEST, "setShortBookName = "+shortBookName);
	}

	// An empty subject area coming through the filter is accepted as is.
	public void setSubjectArea(String sa) { 
		subjectArea = sa; 
		logger.log(Level.FINEST, "setSubjectArea = "+subjectArea);
	}
	public void setPartNo(String pn){ 
		partNo = pn; 
		logger.log(Level.FINEST, "setPartNo = "+pn);
	}
	public void setAttributeId(int ai) {
		attributeId = ai;
		logger.log(Level.FINEST, "setAttributeId = "+attributeId);
	}

	/**
	 * Prints one 'label = value' line for each of the eight fields, and every line ends in a
	 * newline, the last one included.
	 */
	public String toString() {
		return new String(
			"file identifier = "+getFileIdentifier()+"\n"+
			"project id = "+getProjectId()+"\n"+
			"workspace build = "+getWorkspaceBuild()+"\n"+
			"module = "+getModule()+"\n"+
			"short book name = "+getShortBookName()+"\n"+
			"subject area = "+getSubjectArea()+"\n"+
			"part no = "+getPartNo()+"\n"+
			"attributeID = "+getAttributeId()+"\n");
	}
}
