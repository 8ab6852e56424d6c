package com.sun.transtech.alignment_import;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A SAX content handler that parses TMX Attributes XML files and dispatches
 * element-specific events to a {@link TMXAttributesHandler}.
 */
public class TMXAttributesParser
  implements ContentHandler, EntityResolver
{
  // Private Data

  private TMXAttributesHandler handler;
  private StringBuffer buffer;  // holds PCDATA
  private Stack context;        // stack of {qName, attributes} per open element
  private EntityResolver resolver;
  private String tmxAttributesDTD;
  private TMXAlignmentImporterProperties props;
  private Logger logger = null;



  // Methods

  public TMXAttributesParser(TMXAttributesHandler handler,
  				EntityResolver resolver,
                                TMXAlignmentImporterProperties props,
                                Logger logger
                               )
  {
    this.props = props;
    this.handler = handler;
    this.resolver = resolver;
    this.logger = logger;
    buffer = new StringBuffer(111);
    context = new Stack();
    // Read once here, so later changes to props do not affect resolveEntity.
    this.tmxAttributesDTD = this.props.getProperty("TMXAttributesDTD");
  }


  public void parse(InputSource input)
    throws SAXException, ParserConfigurationException, IOException
  {
    parse(input, this);
  }


  public void parse(URL url)
    throws SAXException, ParserConfigurationException, IOException
  {
    parse(new InputSource(url.toExternalForm()));
  }


  public static void parse(InputSource input, TMXAttributesHandler handler)
    throws SAXException, ParserConfigurationException, IOException
  {
    // no properties: the DTD is the one beside the attributes file
    TMXAlignmentImporterProperties props = new TMXAlignmentImporterProperties();
    props.setProperty(TMXAlignmentImporterProperties.TMX_ATTRIBUTES_DTD, "tmxattributes.dtd");
    parse(input, new TMXAttributesParser(handler, null, props,
                                         Logger.getLogger("com.sun.transtech.alignment_import")));
  }


  public static void parse(URL url, TMXAttributesHandler handler)
    throws SAXException, ParserConfigurationException, IOException
  {
    parse(new InputSource(url.toExternalForm()), handler);
  }

  private static void parse(InputSource src, TMXAttributesParser dp)
    throws SAXException, ParserConfigurationException, IOException
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Validation requires a DOCTYPE. With it, whitespace between elements arrives as
    // ignorableWhitespace, so the buffer stays empty at element starts, which dispatch relies on.
    factory.setValidating(true);
    factory.setNamespaceAware(true);
    // These two stop external general and parameter entities from being pulled into the parsed
    // content.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser = factory.newSAXParser();

    XMLReader r = parser.getXMLReader();
    r.setEntityResolver(new TMXAttributesEntityResolver(dp.logger, dp.props));
    r.setContentHandler(dp);
    r.setErrorHandler(dp.getDefaultErrorHandler());
    r.parse(src);
  }


  protected ErrorHandler getDefaultErrorHandler() {
    return new ErrorHandler() {
        public void error(SAXParseException e) throws SAXException {
          // An empty stack means the error came before the root element opened. Rethrowing ends
          // the parse at the first validity error, while warnings are dropped.
          if (context.isEmpty()) System.err.println("Missing DOCTYPE.");
          throw e;
        }
        public void fatalError(SAXParseException e) throws SAXException {
          throw e;
        }
        public void warning(SAXParseException e) throws SAXException { }
      };
  }


  public InputSource resolveEntity(String publicId, String systemId) {
  	File		    file	= null;

  	try {
  	  file = new File(systemId);
  	} catch (NullPointerException e) {
  	  throw new NullPointerException();
  	}

  	// Only the file-name part of systemId is compared, so any path ending in tmxattributes.dtd
  	// maps to the configured DTD. Returning null leaves other entities to the parser's own
  	// resolution.
  	if (file.getName().equals("tmxattributes.dtd")) {
      return new InputSource(tmxAttributesDTD);
  	} else {
  	  return null;
  	}
  }


  // The methods below form the ContentHandler interface.

  /** Delegate a setDocumentLocator() event to the backend handler. */
  public final void setDocumentLocator(Locator locator){
    handler.setDocumentLocator(locator);
  }
  /**
   * Delegate a startDocument() event to the backend handler.
   */
  public final void startDocument() throws SAXException {
    handler.startDocument();
  }


  /**
   * Delegate an endDocument() event to the backend handler.
   */
  public final void endDocument() throws SAXException {
    handler.endDocument();
  }


  /**
   * Handle a startElement() event.
   */
  public final void startElement(String uri, String lName, String qName, Attributes a)
    throws SAXException
  {
    // This runs before the push, so the stack top is still the parent. Text seen since the
    // parent's last tag is checked against the parent, and a leaf element listed in dispatch that
    // has text followed by a child element throws.
    dispatch(true);
    // Attributes are copied because a SAX parser may reuse the passed object after this call
    // returns, and dispatch reads them again at the end tag.
    context.push(new Object[] {qName, new AttributesImpl(a)});
    // lName is empty when no namespace processing applies; the qName stands in for it.
    if ("".equals(lName)) lName = qName;

    // Dispatch to a start_X() method.
    if ("global".equals(lName)) {
      handler.start_global(a);
    } else if ("tmxattributes".equals(lName)) {
      handler.start_tmxattributes(a);
    } else if ("pertmx".equals(lName)) {
      handler.start_pertmx(a);
    }
    // Also forward the event to the handler's generic startElement().
    handler.startElement(uri, lName, qName, a);
  }


  /**
   * Handle an endElement() event.
   */
  public final void endElement(String uri, String lName, String qName)
    throws SAXException
  {
    // This runs before the pop, so the stack top is the element being closed and the buffer holds
    // all of its text.
    dispatch(false);
    context.pop();
    if ("".equals(lName)) lName = qName;

    // Dispatch to a end_X() method.
    if ("global".equals(lName)) {
      handler.end_global();
    } else if ("tmxattributes".equals(lName)) {
      handler.end_tmxattributes();
    } else if ("pertmx".equals(lName)) {
      handler.end_pertmx();
    }
    // Also forward the event to the handler's generic endElement().
    handler.endElement(uri, lName, qName);
  }


  /**
   * Deliver characters() events to the backend handler.
   * Like startElement(), this method should not be overridden, but
   * characters in custom tags will be accumulated, and an element-specific
   * handler method will be invoked at the end tag.
   */

  public final void characters(char[] ch, int start, int length) throws SAXException {
    // SAX may split one run of text across several calls; the buffer joins them until the next
    // tag.
    buffer.append(ch, start, length);
    handler.characters(ch, start, length);
  }


  public final void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
  {
    handler.ignorableWhitespace(ch, start, length);
  }


  public final void processingInstruction(String target, String data) throws SAXException {
    handler.processingInstruction(target, data);
  }


  public final void startPrefixMapping(String prefix, String uri) throws SAXException {
    handler.startPrefixMapping(prefix, uri);
  }


  public final void endPrefixMapping(String prefix) throws SAXException {
    handler.endPrefixMapping(prefix);
  }


  public final void skippedEntity(String name) throws SAXException  {
    handler.skippedEntity(name);
  }


  /**
   * Invoke the appropriate element-specific handler method for the current element.
   * Assumes that PCDATA of any type coming from this element has been accumulated
   * in the StringBuffer buffer.
   */
  private void dispatch(boolean start) throws SAXException {
    // At a start tag with no pending text there is nothing to deliver. This also avoids peeking
    // the empty stack at the root element.
    if (start && buffer.length() == 0) return;

    // Get the last element from the stack.
    Object[] elt = (Object[])context.peek();
    String qName = (String)elt[0];
    Attributes attrs = (Attributes)elt[1];

    // Matched on qName. An empty element delivers null rather than an empty string. Text in
    // elements not listed here is discarded when the buffer is cleared.
    if ("formattype".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_formattype( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("module".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_module( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("versionidentifier".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_versionidentifier( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("tmxfile".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_tmxfile( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("partno".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_partno( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("shortbookname".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_shortbookname( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("projectid".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_projectid( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("subjectarea".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_subjectarea( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("fileidentifier".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_fileidentifier( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    } else if ("workspacebuild".equals(qName)) {
      if (start) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
      else handler.handle_workspacebuild( (buffer.length() == 0) ? null : buffer.toString(), attrs );
    }

    // Whatever else happens, we now have to clear the buffer
    buffer.delete(0, buffer.length());
  }
}
