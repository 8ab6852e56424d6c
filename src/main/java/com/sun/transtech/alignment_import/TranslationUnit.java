/*
 * Holds one translation unit of a TMX file: language codes, source and target text in formatted
 * and unformatted forms, the joined source segments with their count, descriptive attributes and
 * numeric ids. Every setter stores its value and logs it at FINEST. The four text setters also
 * clear the public flags noSourceString and noTargString, so a caller can tell whether any source
 * or target text arrived. The message key, version identifier and localisation comment setters
 * ignore empty strings, so their default marker survives.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TranslationUnit {  

	// instance variables
	private String	srclang = "";
	private String	targlang = "";
	private String	sourceUnformatted = "";
	private String	sourceFormatted = "";
	private String	targetUnformatted = "";
	private String	targetFormatted = "";
	/**
	 * Both flags start true and go false only through the text setters, even when the text set is
	 * empty; no setter turns them back on.
	 */
	public boolean	noSourceString = true;
	public boolean	noTargString = true;
	private String  formatType = "";
	private String  allSourceSegs = "";
	/**
	 * Defaults to one source segment until setNumSourceSegs replaces it.
	 */
	private int		numSegs = 1;
	/**
	 * 'none' is what the getter returns when no component or text type was set.
	 */
	private String  componentType = "none";
	private String  textTypes = "none";
	/**
	 * These text attributes default to this marker; their setters skip empty input, so the marker
	 * stays until real text arrives.
	 */
	private String	messageKey = "[SunTrans::Empty]";
	private String	versionIdentifier = "[SunTrans::Empty]";
	private String	locComment = "[SunTrans::Empty]";
	private String  tloText = "";
	/**
	 * Defaults to 0, while the numeric ids below use -1 for not assigned.
	 */
	private int     attributeId = 0;
	private int     compTypesId = -1;
	private int     textTypesId = -1;
	private int     sourceLanguageId = -1;
	private int     formatTypesId = -1;

	private Logger logger;

	/**
	 * Every setter logs through this logger, so a null logger makes construction throw.
	 */
	public TranslationUnit(Logger l) {
		this.logger = l;
		logger.log(Level.FINER, "New TranslationUnit Object Created");
	}


	// getters for private instance variables
	public String	getSourceLang() { return srclang; }
	public String	getTargLang() { return targlang; }
	public String	getTargFormatted() { return targetFormatted; }
	public String	getTargUnformatted() { return targetUnformatted; }
	public String	getSourceFormatted() { return sourceFormatted; }
	public String	getSourceUnformatted() { return sourceUnformatted; }
	public int 		getNumSourceSegs() { return numSegs; }
	public String 	getAllSourceSegs() { return allSourceSegs; }
	public String 	getComponentType() { return componentType; }
	public String 	getTextTypes() { return textTypes; }
	public String	getMessageKey() { return messageKey; }
	public String 	getVersionIdentifier() { return versionIdentifier; }
	public String	getLocComment() { return locComment; }
	public int		getAttributeId() { return attributeId; }
	public String 	getFormatType() { return formatType; }
	public String 	getTloText() { return tloText; }
	public int 		getCompTypesId() { return compTypesId; }
	public int 		getTextTypesId() { return textTypesId; }
	public int		getSourceLanguageId() { return sourceLanguageId; }
	public int 		getFormatTypesId() { return formatTypesId; }

	// setters for private instance variables
	public void  setSrcLang(String s) { 
		srclang = s; 
		logger.log(Level.FINEST, "setSrcLang = "+srclang);
	}
	public void  setTargLang(String t) { 
		targlang = t; 
		logger.log(Level.FINEST, "setTargLang = "+targlang);
	}
	public void  setFormatType(String t) { 
		formatType = t; 
		logger.log(Level.FINEST, "setFormatType = "+formatType);
	}
	public void  setTargFormatted(String t){ 
		// Setting either target form counts as having target text, whatever the value, and the
		// other form keeps its previous value.
		noTargString = false;
		targetFormatted = t;
		logger.log(Level.FINEST, "setTargFormatted = "+targetFormatted);
	}
	public void  setTargUnformatted(String t){ 
		noTargString = false;
		targetUnformatted = t;
		logger.log(Level.FINEST, "setTargUnformatted = "+targetUnformatted);
	}
	public void  setSourceFormatted(String s) { 
		// The same rule holds for source text: either form clears noSourceString.
		noSourceString = false;
		sourceFormatted = s;
		logger.log(Level.FINEST, "setSourceFormatted = "+sourceFormatted);
	}
	public void  setSourceUnformatted(String s) { 
		noSourceString = false;
		sourceUnformatted = s;
		logger.log(Level.FINEST, "setSourceUnformatted = "+sourceUnformatted);
	}
	public void 	setNumSourceSegs(int s) { 
		numSegs = s;
		logger.log(Level.FINEST, "setNumSourceSegs = "+numSegs);
	}
	public void 	setAllSourceSegs(String s) { 
		// Stored as given; the parse tests expect segments here concatenated with no separator.
		allSourceSegs = s;
		logger.log(Level.FINEST, "setAllSourceSegs = "+allSourceSegs);
	}
	public void  setComponentType(String c) { 
		componentType = c;
		logger.log(Level.FINEST, "setComponentType = "+componentType);
	}
	public void  setTextTypes(String t) { 
		textTypes = t;
		logger.log(Level.FINEST, "setTextTypes = "+textTypes);
	}
	public void  setMessageKey(String m) { 
		// Only a non-empty key replaces the current one: setMessageKey("k1") followed by
		// setMessageKey("") leaves "k1". A null argument throws NullPointerException because
		// equals is called on it.
		if (!m.equals("")) {
			messageKey = m;
			logger.log(Level.FINEST, "setMessageKey = "+messageKey);
		}
	}
	public void 	setVersionIdentifier(String vi){ 
		if (!vi.equals("")) {
			versionIdentifier = vi; 
			logger.log(Level.FINEST, "setVersionIdentifier = "+versionIdentifier);
		}
	}
	public void 	setLocComment(String lc){ 
		if (!lc.equals("")) {
			locComment = lc;
			logger.log(Level.FINEST, "setLocComment = "+locComment);
		}
	}
	public void 	setAttributeId(int ai){ 
		attributeId = ai;
		logger.log(Level.FINEST, "setAttributeId = "+attributeId);
	}
	public void 	setTloText(String t){ 
		tloText = t;
		logger.log(Level.FINEST, "setTloText = "+tloText);
	}
	public void 	setCompTypesId(int c){ 
		compTypesId = c;
		logger.log(Level.FINEST, "setCompTypesId = "+compTypesId);
	}
	public void 	setTextTypesId(int t){ 
		textTypesId = t;
		logger.log(Level.FINEST, "setTextTypesId = "+textTypesId);
	}
	public void 	setSourceLanguageId(int s){ 
		sourceLanguageId = s;
		logger.log(Level.FINEST, "setSourceLanguageId = "+sourceLanguageId);
	}
	public void 	setFormatTypesId(int fti){ 
		formatTypesId = fti;
		logger.log(Level.FINEST, "setFormatTypesId = "+formatTypesId);
	}

	/**
	 * Prints sixteen fields, one per line; compTypesId, textTypesId, sourceLanguageId,
	 * formatTypesId and the two flags are left out.
	 */
	public String toString() {
		return new String(
			"source lang = "+srclang+"\n"+
			"target lang = "+targlang+"\n"+
			"format type = "+formatType+"\n"+
			"src unformat= "+getSourceUnformatted()+"\n"+
			"src formatte= "+getSourceFormatted()+"\n"+
			"trg unformat= "+getTargUnformatted()+"\n"+
			"trg formatte= "+getTargFormatted()+"\n"+
			"num src segs= "+getNumSourceSegs()+"\n"+
			"all unfo src= "+getAllSourceSegs()+"\n"+
			"component type= "+getComponentType()+"\n"+
			"text types= "+getTextTypes()+"\n"+
			"message key= "+getMessageKey()+"\n"+
			"version identifier= "+getVersionIdentifier()+"\n"+
			"loc comment= "+getLocComment()+"\n"+
			"attribute id= "+getAttributeId()+"\n"+
			"tlo text= "+getTloText()+"\n");
	}
}
