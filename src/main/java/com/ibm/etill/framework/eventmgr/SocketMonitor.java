/*
 * Forwards framework events to a remote handler as HTTP POST requests. stateEvent, cassetteEvent
 * and netMgrEvent each flatten their event into a URL-encoded form body of NAME=value pairs joined
 * by '&', then pass it to sendEvent. sendEvent runs openSocket, writeMessage and closeSocket in
 * that order. These three share the sock field, so writeMessage and closeSocket only work after
 * openSocket has assigned it. Every event gets its own connection, opened directly or through a
 * SOCKS server, and the handler's reply is read to end of stream and only traced.
 */
package com.ibm.etill.framework.eventmgr;

import com.ibm.etill.framework.clientapi.SocksCapableClientSocket;
import com.ibm.etill.framework.log.ETillFrameworkException;
import com.ibm.etill.framework.log.Trace;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;

public class SocketMonitor 
	implements EventConstants, EventMonitor
{
	private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Host, port and request path of the handler that receives the POST; the constructor sets them
	 * and openSocket and writeMessage read them.
	 */
	private String  handler_host;
	private int  handler_port = 80;
	private String  handler_uri;

	/**
	 * Connection for the event being sent, shared by openSocket, writeMessage and closeSocket
	 * within one sendEvent call and replaced on each openSocket.
	 */
	private Socket sock;
	private DataOutputStream dos;

	/**
	 * A null or empty socksHost means connect directly; socksPort is read only when socksHost is
	 * set.
	 */
	private String socksHost = null;
	private int socksPort = 1080;

	/**
	 * This is the SocketMonitor constructor.
	 */
	public SocketMonitor(String host, int port, String uri, String sHost,
			int sPort)
		throws ETillFrameworkException
	{  
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.SocketMonitor(" + host + ", " + port +
				", " + uri + ", " + sHost + ", " + sPort + ")");
		}

		// Only stores the settings and opens no connection, so a wrong host or port surfaces as an
		// exception from the first event sent. The defaults of 80 and 1080 in the field
		// declarations are always replaced here.
		handler_host = host; 
		handler_port = port;
		handler_uri = uri;
		socksHost = sHost;
		socksPort = sPort;

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.SocketMonitor(5)");
		}
	}

	/**
	 * Builds the body for an ORDER, PAYMENT, CREDIT or BATCH state change and posts it. Every pair
	 * before the last is written with a trailing '&', and optional pairs appear only when
	 * non-null. For an ORDER event with merchant 12 and order A B the body reads
	 * EVENTTYPE=...&TIMEGENERATED=...&OBJECT=ORDER&MERCHANTNUMBER=12&ORDERNUMBER=A+B&PREVIOUSSTATE=...&CURRENTSTATE=...,
	 * because URLEncoder turns a space into '+'.
	 */
	public void stateEvent(StateEvent sEvent)
		throws ETillFrameworkException
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.stateEvent");
			Trace.traceDebug(
				"MPF",
				sEvent.toString());
		}

		StringBuffer bodyString = new StringBuffer();

		bodyString.append("EVENTTYPE=" +
			URLEncoder.encode((new Integer(sEvent.getEventType())).toString()));
		bodyString.append("&");
		bodyString.append("TIMEGENERATED=" +
			URLEncoder.encode(sEvent.getTimestampAsString()));
		bodyString.append("&");
		bodyString.append("OBJECT=" + 
			URLEncoder.encode(sEvent.getObjectName()));
		bodyString.append("&");

		// The object name is matched ignoring case against the same four names the StateEvent
		// constructor recognises; the name decides which identifying numbers follow
		// MERCHANTNUMBER.
		if (sEvent.getObjectName().equalsIgnoreCase("ORDER")) {
			bodyString.append("MERCHANTNUMBER=" +
				URLEncoder.encode(sEvent.getMerchantNumber()));
			bodyString.append("&");
			bodyString.append("ORDERNUMBER=" +           
				URLEncoder.encode(sEvent.getOrderNumber()));
			bodyString.append("&");
			if(sEvent.getTransactionID() != null){
				bodyString.append("TRANSACTIONID=" +
					URLEncoder.encode(sEvent.getTransactionID()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData1() != null) {
				bodyString.append("ORDERDATA1=" +
					URLEncoder.encode(sEvent.getOrderData1()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData2() != null) {
				bodyString.append("ORDERDATA2=" +
					URLEncoder.encode(sEvent.getOrderData2()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData3() != null) {
				bodyString.append("ORDERDATA3=" +
					URLEncoder.encode(sEvent.getOrderData3()));
				bodyString.append("&");
			}
			// ORDERDATA4 and ORDERDATA5 come from byte arrays that StateEvent decodes as
			// ISO8859_1, one character per byte, before they are URL-encoded here.
			if(sEvent.getOrderData4() != null) {
				bodyString.append("ORDERDATA4=" +
					URLEncoder.encode(sEvent.getOrderData4()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData5() != null) {
				bodyString.append("ORDERDATA5=" +
					URLEncoder.encode(sEvent.getOrderData5()));
				bodyString.append("&");
			}
		} else if (sEvent.getObjectName().equalsIgnoreCase("PAYMENT")) {
			bodyString.append("MERCHANTNUMBER=" +
				URLEncoder.encode(sEvent.getMerchantNumber()));
			bodyString.append("&");
			bodyString.append("ORDERNUMBER=" +
				URLEncoder.encode(sEvent.getOrderNumber()));
			bodyString.append("&");
			bodyString.append("PAYMENTNUMBER=" +
				URLEncoder.encode(sEvent.getPaymentNumber()));
			bodyString.append("&");
			if(sEvent.getTransactionID() != null){
				bodyString.append("TRANSACTIONID=" +
					URLEncoder.encode(sEvent.getTransactionID()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData1() != null) {
				bodyString.append("ORDERDATA1=" +
					URLEncoder.encode(sEvent.getOrderData1()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData2() != null) {
				bodyString.append("ORDERDATA2=" +
					URLEncoder.encode(sEvent.getOrderData2()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData3() != null) {
				bodyString.append("ORDERDATA3=" +
					URLEncoder.encode(sEvent.getOrderData3()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData4() != null) {
				bodyString.append("ORDERDATA4=" +
					URLEncoder.encode(sEvent.getOrderData4()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData5() != null) {
				bodyString.append("ORDERDATA5=" +
					URLEncoder.encode(sEvent.getOrderData5()));
				bodyString.append("&");
			}
		} else if (sEvent.getObjectName().equalsIgnoreCase("CREDIT")) {
			bodyString.append("MERCHANTNUMBER=" +
				URLEncoder.encode(sEvent.getMerchantNumber()));
			bodyString.append("&");
			bodyString.append("ORDERNUMBER=" +
				URLEncoder.encode(sEvent.getOrderNumber()));
			bodyString.append("&");
			bodyString.append("CREDITNUMBER=" +
				URLEncoder.encode(sEvent.getCreditNumber()));
			bodyString.append("&");
			if(sEvent.getTransactionID() != null){
				bodyString.append("TRANSACTIONID=" +
					URLEncoder.encode(sEvent.getTransactionID()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData1() != null) {
				bodyString.append("ORDERDATA1=" +
					URLEncoder.encode(sEvent.getOrderData1()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData2() != null) {
				bodyString.append("ORDERDATA2=" +
					URLEncoder.encode(sEvent.getOrderData2()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData3() != null) {
				bodyString.append("ORDERDATA3=" +
					URLEncoder.encode(sEvent.getOrderData3()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData4() != null) {
				bodyString.append("ORDERDATA4=" +
					URLEncoder.encode(sEvent.getOrderData4()));
				bodyString.append("&");
			}
			if(sEvent.getOrderData5() != null) {
				bodyString.append("ORDERDATA5=" +
					URLEncoder.encode(sEvent.getOrderData5()));
				bodyString.append("&");
			}
		} else if (sEvent.getObjectName().equalsIgnoreCase("BATCH")) {
			bodyString.append("MERCHANTNUMBER=" +
				URLEncoder.encode(sEvent.getMerchantNumber()));
			bodyString.append("&");
			bodyString.append("BATCHNUMBER=" +
				URLEncoder.encode(sEvent.getBatchNumber()));
			bodyString.append("&");
			bodyString.append("ACCOUNTNUMBER=" +
				URLEncoder.encode(sEvent.getAccountNumber()));
			bodyString.append("&");
		} else {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"SocketMonitor.handleEvent: Object type of the " +
					"event is not corrent.  " + sEvent.toString());
			}
			// Any other object name aborts before a connection is opened, so nothing is sent.
			throw new ETillFrameworkException();
		}

		// Closing pairs shared by all four branches; each branch already left a trailing '&'.
		bodyString.append("PREVIOUSSTATE=" + 
			URLEncoder.encode(sEvent.getPreviousState()));
		bodyString.append("&");
		bodyString.append("CURRENTSTATE=" +
			URLEncoder.encode(sEvent.getCurrentState()));
           
		sendEvent(bodyString.toString());

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.stateEvent");
		}
	}

	/**
	* This method will take in a cassetteEvent object then break it up to parameters accordingly.
	* Since all the data is previously ordered in an KEY p-list, there's no reason for this logic to handle it.
	* That is the responsibility of the source.
	**/
	public void cassetteEvent(CassetteEvent cEvent)
		throws ETillFrameworkException  
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.cassetteEvent");
		}

		StringBuffer bodyString = new StringBuffer();

		bodyString.append("EVENTTYPE=" +
			URLEncoder.encode((new Integer(cEvent.getEventType())).toString()));
		bodyString.append("&");
		bodyString.append("TIMEGENERATED=" +
			URLEncoder.encode(cEvent.getTimestampAsString()));
		bodyString.append("&");
		bodyString.append("CASSETTENAME=" + 
			URLEncoder.encode(cEvent.getCassetteName()));
		bodyString.append("&");
		// No trailing '&' here, because each cassette pair below writes its own leading separator;
		// with no cassette data the body ends at MERCHANTNUMBER.
		bodyString.append("MERCHANTNUMBER=" +
			URLEncoder.encode(cEvent.getMerchantNumber()));

		// Each entry adds '&name=value', with the value URL-encoded and the key written as it
		// stands. Pair order follows the enumeration order of the keys, and both key and value are
		// cast to String.
		Enumeration names = cEvent.getCassetteData().keys();
		while ( names.hasMoreElements() ) {
			String name = (String)names.nextElement();
			String value = (String)cEvent.getCassetteData().get(name);
			bodyString.append("&");
			bodyString.append(name + "=" + URLEncoder.encode(value));
		}

		sendEvent(bodyString.toString());

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.cassetteEvent");
		}
	}

	/**
	* This method will take in a NetMgrEvent object then break it up to parameters accordingly.
	* Since all the data is previously in equal sign delimited node value pair strings, there's no
	* reason for this logic to handle it. That is the responsibility of the source.
	**/
	public void netMgrEvent(NetMgrEvent nmEvent)
		throws ETillFrameworkException
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.NetMgrEvent");
		}

		StringBuffer bodyString = new StringBuffer();

		// The body has exactly four pairs: EVENTTYPE, TIMEGENERATED, COMPONENTNAME and STATUS.
		bodyString.append("EVENTTYPE=" + 
			URLEncoder.encode((new Integer(nmEvent.getEventType())).toString()));
		bodyString.append("&");
		bodyString.append("TIMEGENERATED=" +
			URLEncoder.encode(nmEvent.getTimestampAsString()));
		bodyString.append("&");
		bodyString.append("COMPONENTNAME=" +
			URLEncoder.encode(nmEvent.getComponentName()));
		bodyString.append("&");
		bodyString.append("STATUS=" + 
			URLEncoder.encode(nmEvent.getStatus()));
           
		sendEvent(bodyString.toString());

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.NetMgrEvent");
		}
	}

	/**
	 * Opens, writes and closes in that order for every event; if openSocket or writeMessage
	 * throws, the exception propagates and the remaining steps do not run.
	 */
	public void sendEvent(String bodyString)
		throws ETillFrameworkException
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.sendEvent");
		}

		openSocket();
		writeMessage(bodyString);
		closeSocket();

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.sendEvent");
		}
	}

	/**
	 * Assigns sock, using SocksCapableClientSocket when a SOCKS host is configured and a plain
	 * Socket otherwise. An IOException from connecting becomes an ETillFrameworkException, and its
	 * cause is only traced.
	 */
	public void openSocket()
		throws ETillFrameworkException
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.openSocket");
		}

		try {
			if ((socksHost != null) && (!socksHost.equals(""))) {
				if (Trace.isAnyoneTracing()) {
					Trace.traceDebug(
						"MPF",
						"Use the socks server " + socksHost);
				}
				sock = new SocksCapableClientSocket(
						handler_host, handler_port,	socksHost, socksPort);
			} else {
				sock = new Socket(handler_host, handler_port);
			}
				
			// A timeout of zero lets reads wait without limit, so writeMessage blocks until the
			// handler sends data or closes the connection.
			sock.setSoTimeout(0);
		} catch (IOException ex) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"Can not open socket: " + ex.toString());
			}
			throw new ETillFrameworkException();
		}

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.openSocket");
		}
	}

	/**
	 * Sends a complete HTTP/1.1 POST over sock, which openSocket must already have opened, then
	 * drains the reply. A write failure throws, but a read failure is only traced, so the event
	 * still counts as sent.
	 */
	public void writeMessage(String bodyString)
		throws ETillFrameworkException
	{
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.writeMessage");
			Trace.traceDebug(
				"MPF",
				"length = " + bodyString.length());
			Trace.traceDebug("MPF", bodyString);
		}

		// Content-length is the body's character count, so for the body A=1&B=2 it is 7.
		// Connection: close asks the handler to close the stream after replying, and that close is
		// what ends the read loop below.
		String headerString = 
			"POST " + handler_uri + " HTTP/1.1\r\n" + 
			"Host: " + handler_host + "\r\n" + 
			"Content-type: application/x-www-form-urlencoded\r\n" +
			"Connection: close\r\n" +
			"Content-length: " + bodyString.length() + "\r\n\r\n";

		String httpString = headerString + bodyString;

		try {
			 // PrintWriter buffers what it writes and encodes it with the platform default
			 // charset, so the flush is needed before reading the reply.
			 PrintWriter dos = new PrintWriter(sock.getOutputStream());
			 dos.write(httpString);
			 dos.flush();
		} catch (IOException e) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"IOException when writing message to socket: " +
					e.toString());
			}
			throw new ETillFrameworkException();
		}

		// Now read the response back.
		try {
			BufferedReader dis =
				new BufferedReader(new InputStreamReader(sock.getInputStream()));
			String nl;
			// readLine returns null only when the handler closes its side; until then each line is
			// traced and otherwise ignored.
			while ((nl = dis.readLine()) != null) {
				if (Trace.isAnyoneTracing()) {
					Trace.traceDebug(
						"MPF",
						nl);
				}
			}
			// Closing this reader closes the socket's input stream, which under the Socket API
			// also closes the socket; the later close in closeSocket then has no further effect.
			dis.close();
		} catch (IOException ie) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"unable to read bytes from response");
			}
		}

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.writeMessage");
		}
	}

	/**
	 * Releases the connection made by openSocket and turns an IOException while closing into
	 * ETillFrameworkException.
	 */
	public void closeSocket() throws ETillFrameworkException {
		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionEntry(
				"MPF",
				"SocketMonitor.closeSocket");
		}

		try {
			sock.close();
		} catch (IOException e) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceDebug(
					"MPF",
					"IOException when closing the socket: " + e.toString());
			}
			throw new ETillFrameworkException();
		}

		if (Trace.isAnyoneTracing()) {
			Trace.traceFunctionExit(
				"MPF",
				"SocketMonitor.closeSocket");
		}
	}
}
