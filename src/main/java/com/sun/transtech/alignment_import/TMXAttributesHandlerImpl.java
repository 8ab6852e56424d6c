/*
 * Collects the attribute values from a TMX attributes document into a caller-supplied collection,
 * one record per block. A start_global or start_pertmx call creates a fresh TMXAttributes record
 * and sets the collection's global flag. The handle_ methods then write values into that record.
 * The matching end call stores the record, so calls must come in start, handle, end order. The SAX
 * ContentHandler callbacks do nothing, so all behaviour sits in the element-specific methods.
 */
package com.sun.transtech.alignment_import;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This is the default implementation of {@link TMXAttributesHandler}.
 */
public class TMXAttributesHandlerImpl
  implements TMXAttributesHandler
{
  // Private Data

  private Logger logger;
  /**
   * Receives every completed record, keyed by name, so results from all blocks in one document
   * gather here.
   */
  private TMXAttributesCollection tmxAttributesCollection;
  /**
   * Record for the block being parsed; it stays null until the first start call and is replaced at
   * each one.
   */
  private TMXAttributes tmxAttributes;
  /**
   * Key for the current per-tmx block, set only by handle_tmxfile.
   */
  private String tmxFileName;



  // Methods

  /**
   * Create a TMXAttributesHandlerImpl object instance.  Sets up logging and with that, tracing.
   * Also initializes the TMXAttributesCollection object, into which results will be placed.
   * <p>
   * @param logger        the logging object.
   * @param tmxAttributesCollection  the object into which results are placed.
   */
  public TMXAttributesHandlerImpl( Logger logger,
  				   TMXAttributesCollection tmxAttributesCollection
  				 )
  {
    this.logger = logger;
    this.tmxAttributesCollection = tmxAttributesCollection;
  } // TMXAttributesHandlerImpl()


  public void start_global(Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"start_global: " + attrs);
    // A new record per block keeps values from an earlier block from carrying over.
    tmxAttributes = new TMXAttributes(logger);
    tmxAttributesCollection.setGlobal(true);
  }


  public void end_global() throws SAXException {
    logger.log(Level.FINEST,"end_global()");
    // The global block is always stored under this fixed key, while per-tmx blocks are keyed by
    // their file name.
    tmxAttributesCollection.setTMXAttributes("SunTrans::Global" , tmxAttributes);
  }


  public void start_pertmx(Attributes attrs) throws SAXException {
    logger.log(Level.FINEST, "start_pertmx: " + attrs);
    tmxAttributes = new TMXAttributes(logger);
    // Reset here so a block without a tmxfile element is stored under an empty name rather than
    // under the previous block's file name.
    tmxFileName = "";
    tmxAttributesCollection.setGlobal(false);

  }


  public void end_pertmx() throws SAXException {
    logger.log(Level.FINEST,"end_pertmx()");
    // Uses the last tmxfile value seen, so if tmxfile appears twice in one block, the second one
    // wins.
    tmxAttributesCollection.setTMXAttributes( this.tmxFileName,
    					      this.tmxAttributes
    					    );
  }


  /**
   * The tmxattributes wrapper element carries no state; only the global and pertmx blocks create
   * records.
   */
  public void start_tmxattributes(Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"start_tmxattributes: " + attrs);
  }


  public void end_tmxattributes() throws SAXException {
    logger.log(Level.FINEST,"end_tmxattributes()");
  }


  public void handle_shortbookname(String shortbookname, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_shortbookname: " + shortbookname);
    logger.log(Level.FINER,"shortbookname overrides = " + attrs.getValue("overrides"));
    // The overrides attribute must be present, because getValue returns null when it is absent and
    // equals would then throw. The match is case-sensitive, so "Yes" leaves the record unchanged.
    // The value may be null when the parser saw no text in the element.
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setShortBookName(shortbookname);
    }
  }


  public void handle_fileidentifier(String fileidentifier, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_fileidentifier: " + fileidentifier);
    logger.log(Level.FINER,"fileidentifier overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setFileIdentifier(fileidentifier);
    }
  }


  public void handle_partno(String partno, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_partno: " + partno);
    logger.log(Level.FINER,"partno overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setPartNo(partno);
    }
  }


  public void handle_versionidentifier(String versionidentifier, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_versionidentifier: " + versionidentifier);
    logger.finer("versionidentifier overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setVersionIdentifier(versionidentifier);
    }
  }


  /**
   * Unlike the other fields, the file name is taken without checking overrides, because it is the
   * key for end_pertmx and not a stored attribute.
   */
  public void handle_tmxfile(String tmxfile, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_tmxfile: " + tmxfile);
    this.tmxFileName = tmxfile;
  }


  public void handle_formattype(String formattype, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_formattype: " + formattype);
    logger.log(Level.FINER,"formattype overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setFormatType(formattype);
    }
  }


  public void handle_subjectarea(String subjectarea, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_subjectarea: " + subjectarea);
    logger.log(Level.FINER,"formattype overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setSubjectArea(subjectarea);
    }
  }


  public void handle_module(String module, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_module: " + module);
    logger.log(Level.FINER,"module overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setModule(module);
    }
  }


  public void handle_workspacebuild(String workspacebuild, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_workspacebuild: " + workspacebuild);
    logger.log(Level.FINER,"workspacebuild overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      this.tmxAttributes.setWorkspaceBuild(workspacebuild);
    }
  }


  public void handle_projectid(String projectid, Attributes attrs) throws SAXException {
    logger.log(Level.FINEST,"handle_projectid: " + projectid);
    logger.log(Level.FINER,"projectid overrides = " + attrs.getValue("overrides"));
    if ( attrs.getValue("overrides").equals("yes") ) {
      // The text is parsed as a decimal integer, so "42" is stored as 42. Text that is not a
      // number, or null from an empty element, throws NumberFormatException.
      this.tmxAttributes.setProjectId( new Integer(projectid) );
    }
  }


  // The next set of methods do nothing; they need not be overridden by a
  // subclass unless that subclass wishes to provide additional functionality.

  public void setDocumentLocator(Locator locator) { }
  public void startDocument() throws SAXException { }
  public void endDocument() throws SAXException { }
  public void startPrefixMapping(String ns, String url) throws SAXException { }
  public void endPrefixMapping(String prefix) throws SAXException { }
  /**
   * The parser forwards every element here after calling any specific start_ method, so a subclass
   * can observe all elements.
   */
  public void startElement(String ns, String ln, String name, Attributes attrs)
    throws SAXException
  { }
  public void endElement(String ns, String ln, String name)
    throws SAXException
  { }
  /**
   * The parser already accumulates character data and passes the completed text to the handle_
   * methods, so nothing needs to be buffered here.
   */
  public void characters(char[] ch, int start, int length) throws SAXException { }
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }
  public void processingInstruction(String target, String data) throws SAXException { }
  public void skippedEntity(String name) throws SAXException { }



}
