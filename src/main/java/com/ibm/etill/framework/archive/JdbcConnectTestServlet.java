package com.ibm.etill.framework.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet tests a JDBC connection on behalf of an HTML form.
 * 
 * <P>
 * The following parameters are expected from HTML widgets on the input form;
 * all four are required.
 * <OL TYPE="1">
 * <LI>    <B>Class Name</B> of the JDBC driver to use (provided in HTML FORM
 *         by parameter name CLASS)
 * <LI>    <B>Database Name</B> to connect to (provided in HTML FORM
 *         by parameter name DATABASE)
 * <LI> <B>Userid</B> to associate with the database connection 
 * (provided in HTML FORM by parameter name USERID)
 * <LI> <B>Password</B> to associate with the database userid on the connection 
 * (provided in HTML FORM by parameter name PASSWORD)
 * </OL>
 *
 * Once connected, a fixed query against the configuration table is executed
 * and its result is displayed together with the driver log.
 */
public class JdbcConnectTestServlet extends HttpServlet
{
/**
 * Static Constants
 */
static final private String           COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

/**
 * Keywords Used for Parameter Names in Calling HTML Forms
 */
static final public String			  KEY_CLASS = "CLASS";
static final public String			  KEY_DATABASE = "DATABASE";
static final public String			  KEY_OWNER = "OWNER";
static final public String			  KEY_USERID = "USERID";
static final public String			  KEY_PASSWORD = "PASSWORD";
static final public String			  KEY_SQL = "SQL";

/**
 * Initializes the servlet
 */
public void init (ServletConfig argConfiguration) throws ServletException {
  super.init(argConfiguration);
}
/**
 * Handles the HTTP <code>GET</code> method.
 * @param argRequest servlet request
 * @param argResponse servlet response
 */
public void doGet (HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException, IOException {
    // Invoke the post method
    doPost(argRequest, argResponse);
}
/**
 * Handles the HTTP <code>POST</code> method.
 * Get the list of parameters and extract the ones
 * we know about into local variables.  Issue the
 * JDBC connection and execute the SQL statement
 *
 * @param argRequest servlet request
 * @param argResponse servlet response
 */
public void doPost (HttpServletRequest argRequest, HttpServletResponse argResponse) throws ServletException, IOException {
	// Indicate the response type
	argResponse.setContentType("text/html");
	// Get the output stream
	PrintWriter client = argResponse.getWriter();
	// Allocate a log stream to accumulate log messages from the driver
	// so they can be displayed to the client
	ByteArrayOutputStream log = new ByteArrayOutputStream();
	Connection connection = null;
	Statement statement = null;
	ResultSet resultSet = null;

	// Allow exception handling to manage error processing
	try {

		/*
		 * For each parameter submitted, make sure it is only provided once
		 */
		String key;
		String[] values;
		Enumeration keys = argRequest.getParameterNames();
		while (keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			values = argRequest.getParameterValues(key);
			if (values.length > 1) {
				throw new Exception(
					new StringBuffer()
					.append("HTML Form Parameter Defect:")
					.append("\n")
					.append("\n")
					.append(key)
					.append(" has more than one value.")
					.append("\n")
					.toString());
			}
		}
		
		/*
		 * Get the required JDBC parameters
		 */
		String className = getCgiFormParameter(argRequest, KEY_CLASS);
		if (className == null) {
			throw new Exception(
				new StringBuffer()
				.append("HTML Form Parameter Defect:")
				.append("\n")
				.append("\n")
				.append(KEY_CLASS)
				.append(" parameter value has not been provided.")
				.append("\n")
				.toString());
		}
		String database = getCgiFormParameter(argRequest, KEY_DATABASE);
		if (database == null) {
			throw new Exception(
				new StringBuffer()
				.append("HTML Form Parameter Defect:")
				.append("\n")
				.append("\n")
				.append(KEY_DATABASE)
				.append(" parameter value has not been provided.")
				.append("\n")
				.toString());
		}
		String userId = getCgiFormParameter(argRequest, KEY_USERID);
		if (userId == null) {
			throw new Exception(
				new StringBuffer()
				.append("HTML Form Parameter Defect:")
				.append("\n")
				.append("\n")
				.append(KEY_USERID)
				.append(" parameter value has not been provided.")
				.append("\n")
				.toString());
		}
		String password = getCgiFormParameter(argRequest, KEY_PASSWORD);
		if (password == null) {
			throw new Exception(
				new StringBuffer()
				.append("HTML Form Parameter Defect:")
				.append("\n")
				.append("\n")
				.append(KEY_PASSWORD)
				.append(" parameter value has not been provided.")
				.append("\n")
				.toString());
		}
		
		/*
		 * Fixed query against the configuration table
		 */
		String sqlStatement = "SELECT ETILLHOSTNAME, LOGPATH, TRACEFLAGS FROM ETILLCONFIG";
	
		/*
		 * Instantiate the JDBC driver class; a class that is no JDBC driver is
		 * neither initialised nor instantiated
		 */
		Class.forName(className, false, getClass().getClassLoader()).asSubclass(Driver.class).newInstance();

		/*
		 * Direct the driver manager log to the log stream variable
		 */
		DriverManager.setLogWriter(new PrintWriter(log));

		/*
		 * Connect here and if we get an exception, catch it
		 * in our global catch code below
		 */
		DriverManager.println("");
		DriverManager.println("JdbcConnectTestServlet:  About to connect");
		connection  = DriverManager.getConnection(database,userId,password);			
		DriverManager.println("JdbcConnectTestServlet:  Successfully connected");

		DriverManager.println("JdbcConnectTestServlet:  About to create statement");
		statement = connection.createStatement();			
		DriverManager.println("JdbcConnectTestServlet:  Successfully created statment");

		DriverManager.println("JdbcConnectTestServlet:  About to execute statement");
		boolean resultSetProduced = statement.execute(sqlStatement);			
		DriverManager.println("JdbcConnectTestServlet:  Successfully executed statment");

		/*
		 * Build the results for display to the client
		 */
		String[] columnNames;
		String[] columnValues;
		Vector results = new Vector();
		if (resultSetProduced){

			DriverManager.println("JdbcConnectTestServlet:  About to process result set");

			// Obtain the result set from the statement			
			resultSet = statement.getResultSet();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();	
				
			// Allocate an array for column names now that we know how many there are
			columnNames = new String[resultSetMetaData.getColumnCount()];			
								
			// Save up the column names here
			for (int i = 0;i < columnNames.length;i++) {
				columnNames[i] = resultSetMetaData.getColumnName(i + 1);
			}			
			results.addElement(columnNames);
													
			// Fetch every row of the result set
			while (resultSet.next())
			{
				// Allocate an array for column values
				columnValues = new String[columnNames.length];

				// Put the column values in the result vector
				// For column names [1-n]					
				for (int i = 0;i < columnValues.length;i++) {
					columnValues[i] = resultSet.getString(i + 1);
				}
				results.addElement(columnValues);
			} 

			DriverManager.println("JdbcConnectTestServlet:  Successfully processed result set");

			DriverManager.println("JdbcConnectTestServlet:  About to close result set");
			resultSet.close();									
			DriverManager.println("JdbcConnectTestServlet:  Successfully closed result set");		
		}		

		DriverManager.println("JdbcConnectTestServlet:  About to close statement");
		statement.close();
		DriverManager.println("JdbcConnectTestServlet:  Successfully closed statement");		

		DriverManager.println("JdbcConnectTestServlet:  About to close connection");
		connection.close();
		DriverManager.println("JdbcConnectTestServlet:  Successfully closed connection");							
		
		/*
		 *Display the results we accumulated here to the client
		 */
		displayResultToClient(results,log.toString(),client);

	} catch (Throwable t){
		displayErrorToClient(t,log.toString(),client);	
	} finally {
		if (resultSet != null) {
			try { resultSet.close(); } catch (Exception e) { }
		}
		if (statement != null) {
			try { statement.close(); } catch (Exception e) { }
		}
		if (connection != null) {
			try { connection.close(); } catch (Exception e) { }
		}
	}
}
/**
 * Used to get the value of a parameter; an absent or
 * empty value is returned as null
 */
private String getCgiFormParameter(HttpServletRequest argRequest,String argKey)
{
	String [] values	= argRequest.getParameterValues(argKey);
	String result		= values == null ? null : values[0];
	if (result != null && result.length() == 0) {
		result = null;
	}
	return result;
}
private void displayErrorToClient (Throwable t, String argLog, PrintWriter argClient) {
	String message = t.getMessage();
	if (message == null) {
		message = "Internal Error - Programming Defect";
	}
	HTMLPage page = new HTMLPage(argClient);
	page.StartPage();
	page.StartHead();
	page.Title("JDBC Connect Test Error Message");
	page.EndHead();
	page.StartBody("#ffffff");
	page.HeadingThree("JDBC Connect Test Error Message");
	page.StartTable(0);
	page.StartTableRow("left","top");
	page.TableHeader("ERROR: ");
	page.TableData(message);
	page.EndTableRow();
	page.EndTable();
	page.Paragraph();
	page.Paragraph("<B>Exception:</B>");
	page.PreFormatted(t);
	page.Paragraph();
	page.Paragraph("<B>Database Log:</B>");
	page.PreFormatted(argLog);
	page.Paragraph("<B>JVM Classpath:</B>");
	StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"));
	while(st.hasMoreTokens()){
		page.Text(st.nextToken());
		page.LineBreak();
	}
	page.Paragraph("<B>Directory that was current when properties were initialized:</B>");
	page.Paragraph(System.getProperty("user.dir"));		
	page.Paragraph("<B>Home directory:</B>");
	page.Paragraph(System.getProperty("user.home"));		
	page.Paragraph("Note: Some JDBC drivers need access to native dynamic link libraries.  If your exception contains a \"No suitable driver.\" message, check the environment variable that contains the dynamic link library path (PATH on WIN/NT, LD_LIBRARY_PATH on AIX and Spark).");	
	page.Paragraph("Press the 'back button' on your browser and correct the problem");	
	page.EndBody();
	page.EndPage();
}
private void displayResultToClient (Vector argResults, String argLog, PrintWriter argClient) {
	HTMLPage page = new HTMLPage(argClient);
	page.StartPage();
	page.StartHead();
	page.Title("JDBC Connect Test Success Message");
	page.EndHead();
	page.StartBody("#ffffff");
	page.HeadingThree("JDBC Connect Test Success Message");

	Enumeration elements;
	if (argResults.size() > 0) {
		page.StartTable(3);
		elements = argResults.elements();
		String[] headings = (String[])elements.nextElement();
		page.StartTableRow("left","top");
		for (int i = 0;i < headings.length;i++) {
			page.TableHeader(headings[i]);
		}
		page.EndTableRow();

		if (elements.hasMoreElements()) {
			while (elements.hasMoreElements()) {
			page.StartTableRow("left","top");
			String[] data = (String[])elements.nextElement();
				for (int i = 0;i < data.length;i++) {
					page.TableData(data[i]);
				}
				page.EndTableRow();
			}
		} 
		page.EndTable();
	}
	
	page.Paragraph();
	page.Paragraph("<B>Database Log:</B>");
	page.PreFormatted(argLog);
	page.Paragraph("<B>JVM Classpath:</B>");
	StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"));
	while(st.hasMoreTokens()){
		page.Text(st.nextToken());
		page.LineBreak();
	}
	page.Paragraph("<B>Directory that was current when properties were initialized:</B>");
	page.Paragraph(System.getProperty("user.dir"));		
	page.Paragraph("<B>Home directory:</B>");
	page.Paragraph(System.getProperty("user.home"));		
	page.Paragraph("Press the 'back button' on your browser to repeat the operation");	
	page.EndBody();
	page.EndPage();
}
} /* end class */
