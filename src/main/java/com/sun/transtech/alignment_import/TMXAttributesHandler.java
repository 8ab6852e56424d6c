/*
 * Extends the SAX ContentHandler with callbacks for the elements of a TMX attributes document. The
 * tmxattributes, global and pertmx elements each get a start/end pair, and each leaf element gets
 * a handle method that takes its character data and attributes. Except for tmxfile, the leaf names
 * mirror the TMXAttributes fields. Any callback may throw SAXException, which ends the parse.
 */
package com.sun.transtech.alignment_import;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface TMXAttributesHandler extends ContentHandler
{
public abstract void handle_formattype(String chdata, Attributes attributes) throws SAXException;

public abstract void start_global(Attributes attributes) throws SAXException;

public abstract void end_global() throws SAXException;

public abstract void handle_module(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_versionidentifier(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_tmxfile(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_partno(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_shortbookname(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_projectid(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_subjectarea(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_fileidentifier(String chdata, Attributes attributes) throws SAXException;

public abstract void handle_workspacebuild(String chdata, Attributes attributes) throws SAXException;

public abstract void start_tmxattributes(Attributes attributes) throws SAXException;

public abstract void end_tmxattributes() throws SAXException;

public abstract void start_pertmx(Attributes attributes) throws SAXException;

public abstract void end_pertmx() throws SAXException;

}
