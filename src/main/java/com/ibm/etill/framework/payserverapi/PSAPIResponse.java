/*
 * Builds the XML reply returned for a payment server command. The reply holds an XML declaration,
 * a comment naming the command, a DTD, and a PSApiResult root element. That root carries the
 * primary and secondary return codes, the object count, and optional buyer and merchant messages.
 * Each constructor records the command, DTD path and return codes, then calls setPerfData, which
 * bumps one of four static per-category counters shared by every instance under one lock.
 * getXMLDocument assembles the reply by calling getHeaderDocument and then getRootElement. When no
 * DTD path is given, the header embeds a copy of IBMPaymentServer.dtd that getDTD reads from disk.
 */
package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.clientapi.XDMConstants;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;
import com.ibm.etill.framework.xdm.QueryRequest;
import com.ibm.etill.xml.parser.AttDef;
import com.ibm.etill.xml.parser.DTD;
import com.ibm.etill.xml.parser.ElementDecl;
import com.ibm.etill.xml.parser.ExternalID;
import com.ibm.etill.xml.parser.Parent;
import com.ibm.etill.xml.parser.Parser;
import com.ibm.etill.xml.parser.PseudoNode;
import com.ibm.etill.xml.parser.Source;
import com.ibm.etill.xml.parser.Stderr;
import com.ibm.etill.xml.parser.TXComment;
import com.ibm.etill.xml.parser.TXDocument;
import com.ibm.etill.xml.parser.TXElement;

import java.io.File;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class PSAPIResponse implements PaymentAPIConstants, XDMConstants, PaymentServletConstants {

  /**
   * Primary and secondary return codes, written as the primaryRC and secondaryRC attributes; they
   * stay zero unless a constructor copies them from a ReturnCodes or an ETillAbortOperation.
   */
  protected short              prc = 0;
  protected short              src = 0;
  /**
   * Written as the objectCount attribute; nothing in this class changes it from zero.
   */
  protected int                objectCount = 0;
  
  protected String             buyerMessage = null;
  protected String             merchantMessage = null;
  private   String             dtdPath = null;
  /**
   * Names the command in the header comment and is the key for the performance lookup; it stays
   * unknown when a failed request arrives as null.
   */
  private   String             command = "unknown";
  /**
   * Guards the four static counters below, which every response shares and which only grow.
   */
  private   static Object      perfDataLock = new Object();
  protected static long        orderCmdCounter = 0;
  protected static long        paymentCmdCounter = 0;
  protected static long        adminCmdCounter = 0;
  protected static long        queryCmdCounter = 0;

  /** constructor that represents a successful QueryRequest */
  public PSAPIResponse(QueryRequest request) throws ETillAbortOperation {
     dtdPath = request.getDTDPath();
     command = request.getCommand();
     setPerfData();
  }

  /** constructor that takes an ETillAbortOperation to represent a BAD QueryRequest */
  public PSAPIResponse(QueryRequest request, ETillAbortOperation e) {
    // A null request leaves command as unknown and dtdPath null, and no command is counted; the
    // return codes still come from the exception.
    if (request != null) {
      dtdPath = request.getDTDPath();
      command = request.getCommand();
      setPerfData();
    }
    prc = e.getPrimaryRC();
    src = e.getSecondaryRC();
  }

  /** constructor that represents a GOOD/BAD PaymentApi operation */
   public PSAPIResponse(ReturnCodes rc, String command, String dtdPath ) {
     this.dtdPath = dtdPath;
     this.command = command;
     prc = rc.rc1;
     src = rc.rc2;
     setPerfData();
   }

   /** constructor that also carries messages for the buyer and the merchant */
   public PSAPIResponse(ReturnCodes rc, String command, String dtdPath, 
                    String messageForBuyer, String messageForMerchant ) {
     this.dtdPath = dtdPath;
     this.command = command;
     prc = rc.rc1;
     src = rc.rc2;
     buyerMessage = messageForBuyer;
     merchantMessage = messageForMerchant;
     setPerfData();
   }

  /** 
  	* Override this method to return the result of the operation.
  	* The default implementation always throws.
  	*/
  protected TXElement getXMLCollection() {
    throw new ETillFrameworkException();
  }
  
  /**
   *  returns this XMLDocument 
   */
  public TXDocument getXMLDocument() {
  	// The root is appended after the header's comment and DTD, so the document order is comment,
  	// DTD, then PSApiResult.
  	TXDocument doc = getHeaderDocument();
  	TXElement root = getRootElement(doc);
    ((Parent)doc).appendChild(root);
    return doc;
  }
  
  public TXDocument getHeaderDocument() {
  	
	TXDocument doc = new TXDocument();
    doc.setVersion("1.0");
    doc.setEncoding("UTF-8");
    TXComment comment =  (TXComment)doc.createComment(new StringBuffer(" Results of ").append(command).append(" ").toString());
    ((Parent)doc).appendChild(comment);
    
    // A non-blank path yields a reference to an external DTD. A null or blank path embeds the DTD
    // read from disk, and if that read fails the document carries no DTD at all.
    if (dtdPath != null && !dtdPath.trim().equals("")) {
      DTD dtd = (DTD)doc.createDTD("PSApiResult", new ExternalID(dtdPath));
      ((Parent)doc).appendChild(dtd);
    } else {
      DTD fullPaymentServerDTD = getDTD(doc);
      if (fullPaymentServerDTD != null)
       ((Parent)doc).appendChild(fullPaymentServerDTD);
    }
    
    return doc;
  }

  public TXElement getRootElement(TXDocument doc) {
    // Numeric codes become decimal strings, for example prc 3 becomes primaryRC 3. Null messages
    // leave their attributes out rather than writing them empty.
    TXElement root = (TXElement)doc.createElement("PSApiResult");
    root.setAttribute("primaryRC",  (new Short(prc)).toString());
    root.setAttribute("secondaryRC",  (new Short(src)).toString());
    root.setAttribute("objectCount",  (new Integer(objectCount)).toString());
    if (buyerMessage != null)
        root.setAttribute("buyerMessage",  buyerMessage);
    if (merchantMessage != null)
        root.setAttribute("merchantMessage",  merchantMessage);
    return root;
  }  
   
  /**
   * Reads IBMPaymentServer.dtd from the include directories into an embedded DTD
   */
  private DTD getDTD(TXDocument doc) {
    if (Trace.isAnyoneTracing()) { Trace.traceFunctionEntry("MPF", "QueryResponse.getDTD"); }
    
    DTD dtd = null;

    // Searches each directory in the wpm.includeDir system property, split on the platform path
    // separator, and stops at the first one that holds IBMPaymentServer.dtd.
    StringTokenizer st = new StringTokenizer(System.getProperty("wpm.includeDir"),System.getProperty("path.separator"));
     File file = null;
     boolean findFile = false;
     while (st.hasMoreTokens()) {
       // check if file exist
       file = new File(new StringBuffer(st.nextToken()).append(System.getProperty("file.separator")).append("IBMPaymentServer.dtd").toString());
       if (file != null && file.exists()) {
          findFile = true;
          break;
        }
     }
     if (!findFile) {
        if (Trace.isAnyoneTracing()) { 
          Trace.traceDebug("MPF", "QueryResponse.getDTD: IBMPaymentServer.dtd DTD not found in classpath. No DTD returned with xml document.");
        }
     } else {
    
      try {
        
         String fileName = file.getAbsolutePath();
         
         Parser parser = new Parser(fileName);
         
         Source source = parser.getInputStream(fileName, null, Stderr.file2URL(fileName).toString());
         
         // The file is parsed only to obtain its declarations; they are rewritten below as text
         // nodes inside a new internal DTD named PSApiResult.
         DTD psdtd = parser.readDTDStream(source);
         
         parser.closeInputStream(source);
         
         // build string to be the dtd
         dtd = (DTD)doc.createDTD("PSApiResult", null);
         
         StringWriter sw = null;
         // For every element declaration, emits the declaration on its own line, then gathers that
         // element's attribute definitions, each indented two spaces.
         for (Enumeration e = psdtd.getElementDeclarations(); e.hasMoreElements(); ) {
           ElementDecl ed = (ElementDecl)e.nextElement();
           sw = new StringWriter();
           ed.print(sw);
           sw.write("\n");
           ((Parent)dtd).appendChild(new PseudoNode(sw.toString()));

           sw = new StringWriter();
           for (Enumeration f = psdtd.getAttributeDeclarations(ed.getName()); f.hasMoreElements(); ) {
            AttDef ad = (AttDef)f.nextElement();
            sw.write("  ");
            ad.print(sw);
            sw.write("\n");
           }
           // An ATTLIST is written only when the element has at least one attribute, so elements
           // without attributes produce no empty list.
           if (!sw.toString().trim().equals(""))
              ((Parent)dtd).appendChild(new PseudoNode((new StringBuffer("<!ATTLIST ").append(ed.getName()).append("\n").append(sw.toString()).append(">").toString())));
         }
         
         if (Trace.isAnyoneTracing()) { Trace.traceDebug("MPF", "QueryResponse.getDTD: Imbedding IBMPaymentServer.dtd in xml response."); }
         
      } catch (Exception e) {
         if (Trace.isAnyoneTracing()) { Trace.traceDebug("MPF", "QueryResponse.getDTD: error parsing IBMPaymentServer.dtd. No DTD returned with xml document."); }
         // Discarding the partly built DTD means a parsing failure costs only the DTD: the caller
         // adds none and the response is still produced.
         dtd = null;
      }
     }
    
    if (Trace.isAnyoneTracing()) { Trace.traceFunctionExit("MPF", "QueryResponse.getDTD"); }
    
    return dtd;
    
  }
  
  /**
   * Performance Measurement Data for number of commands
   * 
   */
  public void setPerfData() {
    // no performance data for errors not related to a command
    if (command == null) 
      return;
    
    synchronized(perfDataLock) {

       // Maps the command to a category through the servlet's command table. PE_O counts orders,
       // PE_P payments, XDM queries, and PE_A or SERVLET admin commands; any other category, or a
       // command missing from the table, counts nothing.
       String commandType = (String) PaymentServlet.getHtCommand_Type().get(command);
       
       // no performance data for unknown commands
       if (commandType == null)
          return;
          
       if (commandType.equals("PE_O")) {
          orderCmdCounter++;
       } else if (commandType.equals("PE_P")) {
          paymentCmdCounter++;
       } else if (commandType.equals("XDM")) {
          queryCmdCounter++;
       } else if (commandType.equals("PE_A") ||
                  commandType.equals("SERVLET")) {
          adminCmdCounter++;
       }

    }
    
  }
  
  /**
   * Reports the running total since the class was loaded as a decimal string; the other three
   * getters do the same for their counters.
   */
  public String getOrderCmdCounter() {
    return String.valueOf(orderCmdCounter);
  }
  
  public String getPaymentCmdCounter() {
    return String.valueOf(paymentCmdCounter);
  }
  
  public String getAdminCmdCounter() {
    return String.valueOf(adminCmdCounter);
  }
  
  public String getQueryCmdCounter() {
    return String.valueOf(queryCmdCounter);
  }
  

}
