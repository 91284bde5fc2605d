/*
 * Stand-in for part of the XML parser library the product shipped with (package
 * com.ibm.etill.xml.parser), which is not available. Only the members the project calls:
 * reading the element and attribute declarations of a DTD. The work is done by the JDK's SAX
 * parser: a one-element document whose DOCTYPE names the DTD is parsed, and a DeclHandler
 * collects the declarations (with parameter entities already expanded).
 */
package com.ibm.etill.xml.parser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.helpers.DefaultHandler;

public class Parser {

  private String name;

  /** @param name the name of what is read, for messages */
  public Parser(String name) {
    this.name = name;
  }

  /** Opens the file; publicID is not used. */
  public Source getInputStream(String fileName, String publicID, String systemID)
      throws IOException {
    return new Source(new FileInputStream(fileName), systemID);
  }

  public void closeInputStream(Source source) throws IOException {
    source.stream.close();
  }

  /** Reads the declarations of the DTD given by the source. */
  public DTD readDTDStream(final Source source) throws IOException, SAXException {
    final DTD dtd = new DTD(null, null);
    DeclHandler declarations = new DeclHandler() {
      public void elementDecl(String name, String model) {
        dtd.addElementDecl(new ElementDecl(name, model));
      }
      public void attributeDecl(String eName, String aName, String type, String mode,
          String value) {
        dtd.addAttDef(eName, new AttDef(aName, type, mode, value));
      }
      public void internalEntityDecl(String name, String value) {
      }
      public void externalEntityDecl(String name, String publicId, String systemId) {
      }
    };
    DefaultHandler handler = new DefaultHandler() {
      private boolean dtdGiven = false;

      public InputSource resolveEntity(String publicId, String systemId) {
        // the first entity asked for is the DTD of the one-element document: the source's stream
        if (dtdGiven) {
          return null;
        }
        dtdGiven = true;
        InputSource in = new InputSource(source.stream);
        in.setSystemId(source.systemID);
        return in;
      }
    };
    try {
      SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
      parser.setProperty("http://xml.org/sax/properties/declaration-handler", declarations);
      InputSource document = new InputSource(new StringReader("<!DOCTYPE d SYSTEM \""
          + source.systemID + "\"><d/>"));
      document.setSystemId(source.systemID);
      parser.parse(document, handler);
    } catch (javax.xml.parsers.ParserConfigurationException e) {
      throw new SAXException(name + ": " + e);
    }
    return dtd;
  }
}
