/*
 * Reads a TMX translation-memory file with a validating SAX parser and turns it into
 * TranslationFileUnit and TranslationUnit objects that are handed to a TMXAttributesFilter. The
 * class is its own ContentHandler: startElement pushes the current state on stateStack and sets
 * state from the tag name, characters uses state to decide where text goes, and endElement acts on
 * the closing tag and then pops the parent's state back. Header props fill tfu, and the header's
 * end sends tfu to filterTranslationFileUnit. Props and tuv segments inside a tu fill tu and the
 * two segment maps; the tu's end assembles the unit, filters it when both sides have text, and
 * resets the per-unit fields. parse must run before any callback, since it creates the maps and
 * units the handlers write to.
 */
package com.sun.transtech.alignment_import;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * This Class handles the Start Element, End Element,
 * and PCDATA events.
 *
 */

public class TMXParse implements org.xml.sax.ContentHandler{

	/**
	 * Tag number of the element whose text is being read, or BLANK for a tag not in map; it
	 * becomes the parent's number again when an element closes.
	 */
	private int state = 0;

	/**
	 * Property number of the prop last opened, taken from propMap; OTHER when its type attribute
	 * is unknown, so characters ignores its text.
	 */
	private int propType=0;

	/**
	 * For each open element, holds the state that was current before it opened, so the top is the
	 * parent element's tag number.
	 */
	private Stack stateStack;

	/**
	 * Lower-case tag name to tag number; BLANK has no entry, so any tag absent here is treated as
	 * BLANK.
	 */
	private Map map;

	/**
	 * Value of a prop's type attribute to property number; keys must match exactly, case included.
	 */
	private Map propMap;
	
	private TMXAlignmentImporterProperties props;
	
	/**
	 * DTD locations read from props; the constructor refuses an empty value for any of the three.
	 */
	private String TMX11Dtd = "";
	
	private String TMX12Dtd = "";
	
	private String TMX13Dtd = "";

	//TAGS
	
	public static final int TUV = 0;
	/**
	 * Tag numbers also index tagNameArr, so each value must equal the position of its name there.
	 */
	public static final int SEG = 1;
	public static final int PROP = 2;
	public static final int TU = 3;
	public static final int BPT = 4;
	public static final int EPT = 5;
	public static final int HEADER = 6;
	public static final int IT = 7;
	public static final int BLANK = 8;
	public static final int SUB = 9;
	public static final int PH = 10;
	public static final int UT = 11;
	public static final int HI = 12;
	public static final int NOTE = 13;
	
	//Property Constants
	
	public static final int OTHER = 0;
	/**
	 * Property numbers are the values of propMap and pick the branch in characters; OTHER marks a
	 * prop whose text is dropped.
	 */
	public static final int WORKSPACE_BUILD = 1;
	public static final int MODULE = 2;
	public static final int COMPONENT_TYPE = 3;
	public static final int TEXT_TYPE = 4;
	public static final int DOC_PROJECT_ID = 5;
	public static final int DOC_FILE_ID = 6;
	public static final int SHORT_BOOK_NAME = 7;
	public static final int SOFT_PROJECT_ID = 8;
	public static final int SOFT_FILE_ID = 9;
	public static final int MESSAGE_KEY = 10;
	public static final int SUBJECT_AREA = 11;
	public static final int MULTIPLE_SOURCE = 12;
	public static final int MULTIPLE_TARGET = 13;
	public static final int VERSION_IDENTIFIER = 14;
	public static final int PART_NO = 15;
	
//	Resolver name constants
	
	private static final String TMX11_DTD = "tmx11_dtd";
	
	private static final String TMX12_DTD = "tmx12_dtd";
	
	private static final String TMX13_DTD = "tmx13_dtd";
	
	private Logger logger = null;

	// Element tag names, indexed by their tag number
	public String[] tagNameArr = {"tuv", "seg", "prop", "tu", "bpt", "ept","header", "it","BLANK","sub","ph","ut","hi","note"};

	//PCDATA Data
	private String formatString = "";

	/**
	 * Lower-cased language of the tuv being read; endElement compares it with srclang to route the
	 * segment.
	 */
	private String lang = "";
	
	/**
	 * Lower-cased srclang of the header; a tuv whose language equals it is a source segment, any
	 * other a target.
	 */
	private String srclang = "";
	
	/**
	 * Header datatype, used for a tu that has no datatype attribute of its own.
	 */
	private String formatType = "";

	/**
	 * Count of source tuvs closed in the current tu, including ones whose map slot was later
	 * overwritten.
	 */
	private int numSource = 0;
	
	/**
	 * Key under which the next source and target segments are stored; a MULTIPLE_SOURCE or
	 * MULTIPLE_TARGET prop replaces it, and each tu end puts it back to 1. Two source tuvs with no
	 * such prop both use key 1, so the second replaces the first while numSource still reaches 2.
	 */
	private int nextSourceNum = 1;
	
	private int nextTargetNum = 1;
	
	/**
	 * Segment text by key for the current tu; as TreeMaps they yield values in ascending key
	 * order, which is the order segments are joined in.
	 */
	private Map sourceMap;

	private Map targetMap;

	private TranslationUnit tu;

	private TMXAttributesFilter tmxAttributesFilter;

	private TMXAttributes tmxAttributes = null;
	
	/**
	 * File-level data gathered from props, sent to the filter when the header closes.
	 */
	private TranslationFileUnit tfu;

	private boolean noDeclaredFormatting = false;
	
	/**
	 * Text of the last VERSION_IDENTIFIER prop, copied onto every tu that opens after it.
	 */
	private String versionIdentifier = "";
	
	/**
	 * Text of note elements directly inside a tuv, gathered across the whole tu.
	 */
	private String locComment = "";
	
	/**
	 * With find this matches an empty input, so it tells whether one side of a tu has no text.
	 */
	private Pattern emptyPattern = Pattern.compile("^$");
	
	private Matcher sourceMatcher = null;
	
	private Matcher targetMatcher = null;
	
	private org.xml.sax.ContentHandler handler;

	/**
	 * This constructor creates a map of the tag integer values
	 * and a map of the property integer values, keyed by their names.
	 * @param tmxAttributesFilter
	 */

	public TMXParse(TMXAttributesFilter tmxAttributesFilter,Logger logger, TMXAlignmentImporterProperties props) throws TMXParserSetupException{
		this.logger = logger;
		this.props = props;
		//get the dtd entity file
		logger.log(Level.FINER,"Start loading properties file");			
		TMX11Dtd = this.props.getProperty("TMX11DTD");
	    logger.log(Level.FINER,"TMX 1.1 DTD gotten: "+TMX11Dtd);	
	    TMX12Dtd = this.props.getProperty("TMX12DTD");
	    logger.log(Level.FINER,"TMX 1.2 DTD gotten: "+TMX12Dtd);	
	    TMX13Dtd = this.props.getProperty("TMX13DTD");
	    logger.log(Level.FINER,"TMX 1.3 DTD gotten: "+TMX13Dtd);	
		// Construction stops with TMXParserSetupException if any one of the three DTD properties
		// is empty.
		if(TMX11Dtd.equals("")||TMX12Dtd.equals("")||TMX13Dtd.equals("")){
			logger.log(Level.SEVERE, "TMX DTD path is null");  
			throw new TMXParserSetupException("TMX DTD path is null");
		}
		this.tmxAttributesFilter = tmxAttributesFilter;
		map = new HashMap();
		stateStack = new Stack();
		//Create map of tags
		map.put(tagNameArr[HEADER],new Integer(HEADER));
		map.put(tagNameArr[TU],new Integer(TU));
		map.put(tagNameArr[TUV],new Integer(TUV));
		map.put(tagNameArr[SEG],new Integer(SEG));
		map.put(tagNameArr[PROP],new Integer(PROP));
		map.put(tagNameArr[BPT],new Integer(BPT));
		map.put(tagNameArr[EPT],new Integer(EPT));
		map.put(tagNameArr[IT],new Integer(IT));
		map.put(tagNameArr[SUB],new Integer(SUB));
		map.put(tagNameArr[PH],new Integer(PH));
		map.put(tagNameArr[UT],new Integer(UT));
		map.put(tagNameArr[HI],new Integer(HI));
		map.put(tagNameArr[NOTE],new Integer(NOTE));
		propMap = new HashMap();
		//Create map of props
		propMap.put("SunTrans::WorkspaceBuild",new Integer(WORKSPACE_BUILD));
		propMap.put("SunTrans::Module",new Integer(MODULE));
		propMap.put("SunTrans::ComponentType",new Integer(COMPONENT_TYPE));
		propMap.put("SunTrans::TextType",new Integer(TEXT_TYPE));
		propMap.put("SunTrans::DocProject",new Integer(DOC_PROJECT_ID));
		propMap.put("SunTrans::DocFile",new Integer(DOC_FILE_ID));
		propMap.put("SunTrans::ShortBookName",new Integer(SHORT_BOOK_NAME));
		propMap.put("SunTrans::SoftProject",new Integer(SOFT_PROJECT_ID));
		propMap.put("SunTrans::SoftFile",new Integer(SOFT_FILE_ID));
		propMap.put("SunTrans::MessageKey",new Integer(MESSAGE_KEY));
		propMap.put("SunTrans::SubjectArea",new Integer(SUBJECT_AREA));
		propMap.put("SunTrans::MultipleSource",new Integer(MULTIPLE_SOURCE));
		propMap.put("SunTrans::MultipleTarget",new Integer(MULTIPLE_TARGET));
		propMap.put("SunTrans::VersionIdentifier",new Integer(VERSION_IDENTIFIER));
		propMap.put("SunTrans::PartNo",new Integer(PART_NO));
	}
	
	/**
	 * This method parses the file with a validating SAX parser.
	 * @param file the file to parse
	 * @param tmxAttributes the user defined attributes for filter
	 * @throws TMXFileProcessorException if the file can't be read or parsed, or its header is refused
	 */
	public void parse(File file, TMXAttributes tmxAttributes) throws TMXFileProcessorException {
		// Kept for the filter calls that endElement makes during this parse.
		this.tmxAttributes = tmxAttributes;
		FileInputStream fin = null;
		BufferedInputStream bin = null;
		InputStreamReader fileReader = null;
		
		try {
			// Fresh maps and units on each call, so the handlers never write to a null for the
			// first tu.
			sourceMap = new TreeMap();
			targetMap = new TreeMap();
			//Reset TU
			tu = new TranslationUnit(logger);
			//Reset TFU
			tfu = new TranslationFileUnit(logger);
			fin = new FileInputStream(file);
			bin = new BufferedInputStream(fin);
			// Because the parser gets a character stream rather than bytes, the file is decoded as
			// UTF-8 whatever its XML declaration says.
			fileReader = new InputStreamReader(bin, "UTF-8");
			org.xml.sax.InputSource bsrc = new org.xml.sax.InputSource(fileReader);
			handler = this;
//			 Configure for validation
	        SAXParserFactory spf = SAXParserFactory.newInstance(); 
	        // Validation makes the parser read the DTD; external lookups go through the
	        // TMXEntityResolver set below.
	        spf.setValidating(true); 
	        spf.setNamespaceAware(true); 
	        // Turns off expansion of external general entities, which does not stop the external
	        // DTD from being loaded for validation.
	        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			logger.log(Level.FINER,"Start TMX File Parsing");
			SAXParser saxParser = spf.newSAXParser (); 
			XMLReader reader = saxParser.getXMLReader();
			reader.setContentHandler( this ); 
			TMXEntityResolver resolver = new TMXEntityResolver (logger, props); 
			reader.setErrorHandler(null);
			reader.setEntityResolver (resolver); 
			// Runs the callbacks below synchronously; a SAXException, including one raised from
			// the header filter, lands in the SAXException branch.
			reader.parse( bsrc );
			logger.log(Level.FINER,"Finish TMX File Parsing");
		} catch (UnsupportedEncodingException uee) {
			logger.log(Level.SEVERE, "Encoding of file not accepted", uee);
			throw new TMXFileProcessorException("Encoding of file not accepted");
		} catch (ParserConfigurationException pce) {
			logger.log(Level.SEVERE, "Parser not properly configured", pce);
			throw new TMXFileProcessorException("Parser not properly configured");
		} catch (FileNotFoundException fnfe) {
			logger.log(Level.SEVERE, "TMX File not found", fnfe);
			throw new TMXFileProcessorException("TMX File not found");
		} catch (SAXException se) {
			logger.log(Level.SEVERE, "TMX File XML structure is invlaid or corrupt ", se);
			throw new TMXFileProcessorException("TMX File XML structure is invlaid or corrupt ");
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Unable to access TMX File", ioe);
			throw new TMXFileProcessorException("Unable to access TMX File");
		} finally {			try {
				// Closes the reader first, then the streams under it; an IOException from closing
				// is dropped so it cannot replace the parse's own result or exception.
				if (fileReader != null) fileReader.close();
				if (bin != null) bin.close();
				if (fin != null) fin.close();
			} catch (IOException ioe) {}
		}
	}
	
	/**
	 * This method handles the PCDATA data.  
	 * It switches on the current state to determine which PCDATA data is being
	 * set and sets in accordingly.  If the state is BPT, EPT, or IT,
	 * this method extracts the data and places the formatting tag in
	 * the formatted string
	 */
	public void characters(char[] ch, int start, int length)throws SAXException{
		
		// SAX may split one text node across several calls, so the appending cases build their
		// text up across calls.
		String str = new String(ch,start,length);

		logger.log(Level.FINER, "PCDATA = "+str);
		logger.log(Level.FINER, "PCDATA State = "+state);

		switch (state) {

			// Segment text goes into formatString, which the inline tag cases below share, so
			// inline codes stay in place within the segment.
			case SEG:
				logger.log(Level.FINEST,"PCDATA State = SEG");
				formatString = formatString + str;
				logger.log(Level.FINEST, "formatString = "+formatString);
				break;
			// Prop text is routed by propType alone, not by where the prop sits; file-level types
			// write tfu and unit-level types write tu.
			case PROP:
				logger.log(Level.FINER,"PCDATA State = PROP");
				logger.log(Level.FINEST,"PCDATA State = "+propType);
				switch (propType) {
					case WORKSPACE_BUILD:
						logger.log(Level.FINEST,"PCDATA Prop State = WORKSPACE_BUILD");
						tfu.setWorkspaceBuild(str);
						break;
					case MODULE:
						logger.log(Level.FINEST,"PCDATA Prop State = MODULE");
						tfu.setModule(str);
						break;
					case COMPONENT_TYPE:
						logger.log(Level.FINEST,"PCDATA Prop State = COMPONENT_TYPE");
						tu.setComponentType(str);
						break;
					case TEXT_TYPE:
						logger.log(Level.FINEST,"PCDATA Prop State = TEXT_TYPE");
						tu.setTextTypes(str);
						break;
					// The prop text must be a decimal integer; both project-id props write the
					// same field, so the later one in the file wins.
					case DOC_PROJECT_ID:
						logger.log(Level.FINEST,"PCDATA Prop State = DOC_PROJECT_ID");
						tfu.setProjectId(new Integer(str));
						break;
					// Both file-id props write the same field, so the later one in the file wins.
					case DOC_FILE_ID:
						logger.log(Level.FINEST,"PCDATA Prop State = DOC_FILE_ID");
						tfu.setFileIdentifier(str);
						break;
					case SHORT_BOOK_NAME:
						logger.log(Level.FINEST,"PCDATA Prop State = SHORT_BOOK_NAME");
						tfu.setShortBookName(str);
						break;
					case SOFT_PROJECT_ID:
						logger.log(Level.FINEST,"PCDATA Prop State = SOFT_PROJECT_ID");
						tfu.setProjectId(new Integer(str));
						break;
					case SOFT_FILE_ID:
						logger.log(Level.FINEST,"PCDATA Prop State = SOFT_FILE_ID");
						tfu.setFileIdentifier(str);
						break;
					case MESSAGE_KEY:
						logger.log(Level.FINEST,"PCDATA Prop State = MESSAGE_KEY");
						tu.setMessageKey(str);
						break;
					case SUBJECT_AREA:
						logger.log(Level.FINEST,"PCDATA Prop State = SUBJECT_AREA");
						tfu.setSubjectArea(str);
						break;
					// Sets the key for following source segments; e.g. a prop holding 2 before the
					// second source tuv stores that tuv under key 2, after the first one's key 1.
					case MULTIPLE_SOURCE:
						logger.log(Level.FINEST,"PCDATA Prop State = MULTIPLE_SOURCE");
						nextSourceNum = new Integer(str);
						break;
					case MULTIPLE_TARGET:
						logger.log(Level.FINEST,"PCDATA Prop State = MULTIPLE_TARGET");
						nextTargetNum = new Integer(str);
						break;
					case VERSION_IDENTIFIER:
						logger.log(Level.FINEST,"PCDATA Prop State = VERSION_IDENTIFIER");
						versionIdentifier = str;
						break;
					case PART_NO:
						logger.log(Level.FINEST,"PCDATA Prop State = PART_NO");
						tfu.setPartNo(str);
						break;
				}
				break;
			// Text of it, bpt and ept is native code, so after XML unescaping it lands in
			// formatString as literal markup; e.g. seg "Hello ", bpt "&lt;b&gt;", seg "world"
			// gives "Hello <b>world", which stripFormatting later turns into "Hello world".
			case IT:
				logger.log(Level.FINEST,"State = IT");  
				formatString = formatString + str;
				logger.log(Level.FINEST, "formatString = "+formatString);
				break;
			case BPT:
				logger.log(Level.FINEST,"PCDATA State = BPT");  
				formatString = formatString + str;
				logger.log(Level.FINEST, "formatString = "+formatString);
				break;
			case EPT:
				logger.log(Level.FINEST,"PCDATA State = EPT");  
				formatString = formatString + str;
				logger.log(Level.FINEST, "formatString = "+formatString);
				break;
			// Text inside sub, ph, ut and hi is dropped, so it appears in neither the formatted
			// nor the unformatted segment.
			case SUB:
				logger.log(Level.FINEST,"PCDATA State = SUB");  
				break;
			case PH:
				logger.log(Level.FINEST,"PCDATA State = PH");  
				break;
			case UT:
				logger.log(Level.FINEST,"PCDATA State = UT");  
				break;
			case HI:
				logger.log(Level.FINEST,"PCDATA State = HI");  
				break;
			case NOTE:
				logger.log(Level.FINEST,"PCDATA State = NOTE");
				//only add PCDATA to locComment if Note tag is inside of TUV tag
				if(((Integer)stateStack.elementAt(stateStack.size()-1)).intValue() == TUV){
					locComment = locComment + str;
					logger.log(Level.FINEST, "locComment = "+locComment);
				}
				break;
			default:
				logger.log(Level.FINEST,"PCDATA State = default");
		}
	}

	/**
	 * This method sets the state integer values.  For TUV
	 * the language code is extracted, for PROP the property type.
	 */
	public void startElement(String uri, String localName,String qName, Attributes atts) throws SAXException{
		logger.log(Level.FINER, "StartElement = "+qName);
		Integer i;
		// Saves the parent's state for endElement to restore; every start pushes once and every
		// end pops once, keeping the stack balanced.
		stateStack.push(new Integer(state));
		i = (Integer) map.get(qName.toLowerCase());
		
		// Map the state to an integer constant
		
		if (i == null){
			state = BLANK;
		} else {
			state = i.intValue();
		}
		logger.log(Level.FINEST, "i = "+i);
		// Parse the XML file based on the tag value
		
		switch(state){
			// The tu's own datatype wins over the header's; with neither, formatType is whatever
			// the header gave, possibly null.
			case TU:
				logger.log(Level.FINEST,"StartElement = TU");
				if(atts.getValue("datatype")==null){
					tu.setFormatType(formatType);
				}else{
					tu.setFormatType(atts.getValue("datatype"));
				}
				tu.setVersionIdentifier(versionIdentifier);
				// Copies whatever attribute id tfu holds when the tu opens, which is after the
				// header has closed and been filtered.
				tu.setAttributeId(tfu.getAttributeId());
				break;
			case PROP:
				logger.log(Level.FINEST,"StartElement = PROP");
				// A prop without type gives null here, and the HashMap has no null key, so such a
				// prop also becomes OTHER.
				i = (Integer) propMap.get(atts.getValue("type"));
				logger.log(Level.FINEST, "Start Element PropNo = "+i);
				if (i == null){
					propType = OTHER;
				} else {
					propType = i.intValue();
				}
				logger.log(Level.FINEST, "Start Element propType = "+propType);
				break;
			case HEADER:
				// srclang and datatype are read once here and used by every following tuv and tu.
				srclang = atts.getValue("srclang").toLowerCase();
				formatType = atts.getValue("datatype");
				break;
			case TUV:
				logger.log(Level.FINEST,"StartElement = TUV");
				//set lang
				lang = atts.getValue("xml:lang");
				if(lang == null){
					lang = atts.getValue("lang").toLowerCase();
					logger.log(Level.FINEST,"TUV lang");
				}else{
					lang = atts.getValue("xml:lang").toLowerCase();
					logger.log(Level.FINEST,"TUV xml:lang");					
				}
				//check lang to see if it is source or target
				if(lang.equals(srclang)){
					tu.setSrcLang(lang);
				}else{
					tu.setTargLang(lang);					
				}
				break;
		}
	}

	/**
	 * This method handles the end tags.
	 * For header it calls filterTranslationFileUnit.
	 * For TU it calls filterTranslationUnit. 
	 */
	public void endElement(String uri, String localName,String qName) throws SAXException{
		
		logger.log(Level.FINER, "EndElement qname = "+qName);
		
		Integer i;

		// state is set from the closing tag only to choose the branch; the pop at the end puts
		// back the parent's state.
		i = (Integer) map.get(qName.toLowerCase());
		
		if (i == null){
			state = BLANK;
		} else {
			state = i.intValue();
		}
		logger.log(Level.FINER, "EndElement State = "+i);	
		
	 	switch(state){
			case PROP:
				logger.log(Level.FINEST,"EndElement = P");
				break;
			case TUV:
				logger.log(Level.FINEST,"EndElement = TUV");
				//check to see if source or target
				if(lang.equals(srclang)){
					// A put on an existing key replaces the earlier segment; numSource counts the
					// tuv either way.
					sourceMap.put(new Integer(nextSourceNum),formatString);
					numSource++;
					logger.log(Level.FINEST, "numsource = "+numSource);
				}else{
					targetMap.put(new Integer(nextTargetNum),formatString);
				}				
				// Cleared so the next tuv starts with no text; all seg and inline-code text of
				// this tuv ended up in the one string.
				formatString = "";
				break;
			case SEG:
				logger.log(Level.FINEST,"EndElement = SEG");
				break;
			case TU:
				logger.log(Level.FINEST,"EndElement = TU");
				// the first source segment there is; none leaves the source empty
				tu.setSourceUnformatted(stripFormatting(sourceMap.isEmpty() ? "" : (String)sourceMap.values().iterator().next()));
				tu.setNumSourceSegs(numSource);
				tu.setLocComment(locComment);
				String sourceFormatted = "";
				// Source segments are joined in ascending key order with no separator; e.g. keys 1
				// and 2 holding "A<b>" and "B" give "A<b>B", and the stripped all-segments text
				// "AB".
				for(Iterator y = sourceMap.values().iterator(); y.hasNext();){
					sourceFormatted = sourceFormatted + y.next();
				}
				tu.setSourceFormatted(sourceFormatted);
				tu.setAllSourceSegs(stripFormatting(sourceFormatted));
				String targetFormatted = "";
				for(Iterator x = targetMap.values().iterator(); x.hasNext();){
					targetFormatted = targetFormatted + x.next();
				}				
				tu.setTargFormatted(targetFormatted);										
				boolean m1 = false, m2 = false;
				// The check uses the stripped first source segment but the formatted joined
				// target, so a target holding only inline codes still counts as non-empty.
				sourceMatcher = emptyPattern.matcher(tu.getSourceUnformatted());
				targetMatcher = emptyPattern.matcher(tu.getTargFormatted());

				m1 = sourceMatcher.find();	
				m2 = targetMatcher.find();
				logger.log(Level.FINEST, "m1 = " + m1);
				logger.log(Level.FINEST, "m2 = " + m2);							
				// Only a tu with text on both sides reaches the filter; any other is logged and
				// dropped.
				if((!m1)&&(!m2)){
					logger.log(Level.FINER,"Processing TU");
					tmxAttributesFilter
							.filterTranslationUnit(tu, tmxAttributes);
					logger.log(Level.FINEST,"Processing TU done");
				}
				else
				{
					logger.log(Level.FINER,"TU has empty source or target text");
				}
				//Reset TU
				tu = new TranslationUnit(logger);
				sourceMap = new TreeMap();
				targetMap = new TreeMap();
				numSource = 0;
				nextSourceNum = 1;
				nextTargetNum = 1;
				locComment = "";
				logger.log(Level.FINEST, "numSource = "+numSource);
				logger.log(Level.FINEST, "nextSourceNum = "+nextSourceNum);
				logger.log(Level.FINEST, "nextTargetNum = "+nextTargetNum);
				logger.log(Level.FINEST, "locComment = "+locComment);
				break;
			case BPT:			
				logger.log(Level.FINEST,"EndElement = BPT");
				break;
			case EPT:
				logger.log(Level.FINEST,"EndElement = EPT");
				break;
			case IT:
				logger.log(Level.FINEST,"EndElement = IT");
				break;
			case SUB:
				logger.log(Level.FINEST,"EndElement = SUB");
				break;
			case BLANK:
				logger.log(Level.FINEST,"EndElement = BLANK");
				break;
			case HEADER:
				logger.log(Level.FINEST,"EndElement = HEADER");
				//header is complete, filter the file unit
				try {
					// A filter refusal is wrapped in SAXException so it can leave the callback;
					// parse turns it back into TMXFileProcessorException with a fixed message.
					tmxAttributesFilter.filterTranslationFileUnit(tfu, tmxAttributes);
				} catch (TMXFileProcessorException e) {
					throw new SAXException(e.getMessage());
				}

			default:
		}
		// Restores the parent's state, so text that follows a nested tag, e.g. seg text after a
		// bpt closes, is again handled as SEG.
		state = ((Integer) stateStack.pop()).intValue();
	}
	
	/**
	 * This method takes a string and removes all formatting tags
	 * from the string, including the < >.
	 * @param string the string from which the formatting tags should be removed
	 * @return the unformatted string
	 */
	public String stripFormatting(String string){
		logger.log(Level.FINER, "Stripping formatting of: " + string);
		// Drops every character from a "<" up to and including the next ">"; a ">" outside a tag
		// is kept and an unclosed "<" drops the rest. E.g. "a<b>c</b>d" gives "acd", "x>y" stays
		// "x>y", and "a<b" gives "a".
		StringBuffer buff = new StringBuffer(string.length());
		logger.log(Level.FINEST, "string.length(): " + string.length());
		boolean tag = false;
		logger.log(Level.FINEST, "inTag: " + tag);
		for (int i = 0; i < string.length(); i++) {
			//if the character is the beginning of a tag
			if(string.charAt(i) == '<'){
				tag = true;
			}
			//if the character is the end of a tag and inside formatting regions
			else if((string.charAt(i) == '>') && tag){
				tag = false;
			}
			//if current character is not inside formatting regions
			else if(!tag){
				buff.append(string.charAt(i));
			}
		}
		logger.log(Level.FINEST, "Stripped string: " + buff.toString());
		logger.log(Level.FINER, "Finished stripping formatting");
		return buff.toString();
	}

	/**
	 * The remaining ContentHandler callbacks do nothing, so locator, document start and end,
	 * skipped entities and prefix mappings have no effect on the units built.
	 */
	public final void setDocumentLocator(Locator locator) {
	}

	public final void startDocument() throws org.xml.sax.SAXException {
	}

	public final void endDocument() throws org.xml.sax.SAXException {
	}

	public final void skippedEntity(String name)throws org.xml.sax.SAXException {
	}

	public final void startPrefixMapping(String prefix, String uri)throws org.xml.sax.SAXException {
	}

	public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException {
	}

	/**
	 * Whitespace the validating parser reports as ignorable is never added to formatString.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)throws org.xml.sax.SAXException {
	}

	public void processingInstruction(String target, String data)throws org.xml.sax.SAXException {
	}
}
