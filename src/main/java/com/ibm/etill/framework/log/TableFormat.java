/*
 * Builds plain-text performance tables from the SummaryTotals values held in summaryTotals and
 * appends such text to a log file. calculate walks the map, and for each entry it works out
 * averages per count and integer percentages of the fastest and slowest transaction totals. It
 * writes one row into each of six instance buffers, sets the start, end and header fields, and
 * renders them through getformatSummaryTable into PerformanceSummary. writeData is separate: it
 * appends whatever buffer it is given to the file named by path.
 */
package com.ibm.etill.framework.log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TableFormat {
	
	private static final String COPYRIGHT = " Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	/**
	 * Each of these rows holds only the current entry's values: calculate clears and refills them
	 * for every map entry, and getformatSummaryTable reads them through the getters.
	 */
	private StringBuffer TransactionTotals = new StringBuffer(100);
	private StringBuffer APITotals = new StringBuffer(100);
	private StringBuffer CassetteTotals = new StringBuffer(100);
	private StringBuffer CommTotals = new StringBuffer(100);
	private StringBuffer DBTotals = new StringBuffer(100);
	private StringBuffer SpecialCassetteTotals = new StringBuffer(100);
	private String formatStartDate;
	private String performanceFooter;
	private String performanceHeader0;
	private String performanceHeader1;
	private String performanceHeader2;
	private String performanceHeader3;
	/**
	 * Only given a value in getformatSummaryTable, where null becomes "N/A", so the cassette type
	 * line always reads N/A.
	 */
	private String performanceHeaderCas;
	private String performanceHeaderLine;
	
	public long fileLength  = 0;
	public int initialPoolSize = 20;
	public boolean[] inUse;
	/**
	 * With a backslash separator this gives C:\PerFile1.log, at the root of drive C.
	 */
	public String path = new StringBuffer("C:").append(File.separator).append("PerFile1.log").toString();
	public File PerformanceFile;
	/**
	 * calculate clears and returns this same buffer, so a caller holding an earlier result sees it
	 * overwritten by the next call.
	 */
	public StringBuffer PerformanceSummary = new StringBuffer(2000);
	public RandomAccessFile raf;
	public SummaryTotals[] pool;

	
	
	/**
	 * Values are cast to SummaryTotals in calculate, so any other value type there throws
	 * ClassCastException.
	 */
	public Map summaryTotals = Collections.synchronizedMap(new HashMap(100));
	
	public TableFormat(){
		System.out.println("We are in the PrintSchduler routine in printscheduler");
		// Only a File handle; nothing is created on disk until writeData opens it.
		PerformanceFile = new File(path);
	}
	public void formatDateTime(String strDT) {
		formatStartDate = strDT;
	};
			
	  
	 public void formatFooter(String finDT) {
		performanceFooter = finDT;
	 } ;

	 /**
	  * These getters return the live buffers rather than copies, so appending to one changes the
	  * next rendered table.
	  */
	 public StringBuffer getAPITotals() {
		 return APITotals;
	 }
	 
	 public StringBuffer getCassetteTotals() {
		 return CassetteTotals;
	 }
	 
	 public StringBuffer getCommTotals() {
		 return CommTotals;
	 }
	 
	 public StringBuffer getDBTotals() {
		 return DBTotals;
	 }
	 
	 public StringBuffer getSpecialCassetteTotals() {
		 return SpecialCassetteTotals;
	 }
	 
	 public StringBuffer getTotalTransactionTime() {
		 return TransactionTotals;
	 }
 
	/**
	 * Formats one table per map entry and appends each to PerformanceSummary. That buffer is
	 * cleared at the start of each call and returned.
	 */
	public StringBuffer calculate() {
		System.out.println("We are in the calculate routine in Tableformat");
		
		int count = summaryTotals.size();

		System.out.println("summaryTotals size =" + count);
		String space = "    ";
		long APIAverage = 0;
		long TransAverage = 0;
		long dbAverage = 0;
		long cassetteAverage = 0;
		long commAverage = 0;
		long specCassetteAverage = 0;

		long MinAPIPercent = 0;
		long MindbPercent = 0;
		long MincassettePercent = 0;
		long MincommPercent = 0;
		long MinspecCassettePercent = 0;
		long MaxAPIPercent = 0;
		long MaxdbPercent = 0;
		long MaxcassettePercent = 0;
		long MaxcommPercent = 0;
		long MaxspecCassettePercent = 0;
		String sFormatMinPercent = "";
		String sFormatMaxPercent = "";

		long APIMin = 0; 
		long APIMax = 0;
		
		long MinCalcNum = 0;
		long MaxCalcNum = 0;

		StringBuffer Average = new StringBuffer(25);
		StringBuffer MinPercentBuffer = new StringBuffer(25);
		StringBuffer MaxPercentBuffer = new StringBuffer(25);
		
		
		Set APINameKeys = summaryTotals.keySet();
		Iterator It = APINameKeys.iterator();
		// Cleared once before the loop, so the tables of all entries accumulate in a single call.
		PerformanceSummary.setLength(0);
		while (It.hasNext()) {
			// Tables come out in HashMap iteration order, not in the order entries were added.
			SummaryTotals summary = (SummaryTotals)summaryTotals.get(It.next());
			// Reset for every entry so a section whose total is zero shows 0 and not the previous
			// entry's value.
			TransAverage = 0; dbAverage = 0; cassetteAverage = 0; commAverage = 0; specCassetteAverage = 0;
			MinCalcNum = 0; MaxCalcNum = 0;
			MinAPIPercent = 0; MindbPercent = 0; MincassettePercent = 0; MincommPercent = 0; MinspecCassettePercent = 0;
			MaxAPIPercent = 0; MaxdbPercent = 0; MaxcassettePercent = 0; MaxcommPercent = 0; MaxspecCassettePercent = 0;
			TransactionTotals.setLength(0); APITotals.setLength(0); CassetteTotals.setLength(0);
			CommTotals.setLength(0); DBTotals.setLength(0); SpecialCassetteTotals.setLength(0);

			// one percent of the minimum and maximum transaction totals
			if (summary.APIMinTotal > 0) {
				// Integer division truncates these values. An APIMinTotal of 2550 gives 25, and a
				// sub-total of 510 then reads as 20 percent. Totals below 100 give zero here, and
				// the percentages that would divide by it are then left at zero.
				MinCalcNum = summary.APIMinTotal/100;
				MaxCalcNum = summary.APIMaxTotal/100;
			}
			
			// get performance header
			performanceHeader0 = summary.APICommandTrace;   

			// Check for total API transaction time entries
			if (summary.APITotal > 0) {
				// Integer average over the entry's count, for example an APITotal of 1005 over 10
				// calls gives 100.
				TransAverage = summary.APITotal / summary.count;
				
			}
			
			// Check for database entries
			//-------------------------------------------
			if (summary.DBTotal > 0) {
				dbAverage = summary.DBTotal / summary.count;
				
				if (summary.subAPIMinDBTotal > 0 && MinCalcNum > 0) {
					MindbPercent = summary.subAPIMinDBTotal / MinCalcNum;
				}
				if (summary.subAPIMaxDBTotal > 0 && MaxCalcNum > 0) {
					MaxdbPercent = summary.subAPIMaxDBTotal / MaxCalcNum;
				}
			}
			
			// Check for cassette entries
			//-------------------------------------------
			if (summary.CassetteTotal > 0) {
				cassetteAverage = summary.CassetteTotal / summary.count;
				if (summary.subAPIMinCassetteTotal > 0 && MinCalcNum > 0) {
					MincassettePercent = summary.subAPIMinCassetteTotal / MinCalcNum;
				}
				if (summary.subAPIMaxCassetteTotal > 0 && MaxCalcNum > 0) {
					MaxcassettePercent = summary.subAPIMaxCassetteTotal / MaxCalcNum;
				}
			}
			// Check for communication entries
			//-------------------------------------------
			if (summary.CommTotal > 0) {
				commAverage = summary.CommTotal / summary.count;
				if (summary.subAPIMinCommTotal > 0 && MinCalcNum > 0) {
					MincommPercent = summary.subAPIMinCommTotal / MinCalcNum;
				}
				if (summary.subAPIMaxCommTotal > 0 && MaxCalcNum > 0) {
					MaxcommPercent = summary.subAPIMaxCommTotal / MaxCalcNum;
				}
			}
			
			// Check for special cassette entries
			//-------------------------------------------
			if (summary.SpecialCassetteTotal > 0) {
				specCassetteAverage = summary.SpecialCassetteTotal / summary.count;
				if (summary.subAPIMinSpecialCassetteTotal > 0 && MinCalcNum > 0) {
					MinspecCassettePercent = summary.subAPIMinSpecialCassetteTotal / MinCalcNum;
				}
				if (summary.subAPIMaxSpecialCassetteTotal > 0 && MaxCalcNum > 0) {
					MaxspecCassettePercent = summary.subAPIMaxSpecialCassetteTotal / MaxCalcNum;
				}
			}
			
		// Engine time is what remains after the four component averages are taken from the
		// transaction average, for example 100 - 40 - 20 - 10 - 0 = 30. Each average was truncated
		// on its own before this subtraction.
		APIAverage = TransAverage - dbAverage - cassetteAverage - commAverage - specCassetteAverage;
		// The same remainder for the fastest transaction: an APIMinTotal of 2550, less 510
		// database and 1020 cassette, leaves 1020, which later reads as 1020 / 25 = 40 percent.
		APIMin = summary.APIMinTotal - summary.subAPIMinDBTotal - summary.subAPIMinCassetteTotal - summary.subAPIMinCommTotal - summary.subAPIMinSpecialCassetteTotal;
		APIMax = summary.APIMaxTotal - summary.subAPIMaxDBTotal - summary.subAPIMaxCassetteTotal - summary.subAPIMaxCommTotal - summary.subAPIMaxSpecialCassetteTotal;
		
		// A remainder of zero or less, or a total under 100, leaves the engine percentage at 0.
		if (APIMin > 0 && MinCalcNum > 0) {
			MinAPIPercent = APIMin / MinCalcNum;
		}
		if (APIMax > 0 && MaxCalcNum > 0) {
			MaxAPIPercent = APIMax / MaxCalcNum;
		}
		
		// begin field formatting
		Average = fieldConverter(TransAverage);
		// The transaction row shows the raw minimum and maximum totals with fixed 100% columns,
		// since these are the base of every other percentage.
		MinPercentBuffer = fieldConverter(summary.APIMinTotal);
		MaxPercentBuffer =  fieldConverter(summary.APIMaxTotal);

		// Row layout is average, minimum time, minimum percent, maximum time, maximum percent,
		// then count. Each time is padded to nine characters by fieldConverter and followed by
		// four spaces.
		TransactionTotals.append(	Average + space +
									MinPercentBuffer + space +
									"100%  " + space +
									MaxPercentBuffer + space +
									"100% " + space +
									String.valueOf(summary.count));


		Average = fieldConverter(APIAverage);
		MinPercentBuffer = fieldConverter(APIMin);
		MaxPercentBuffer =  fieldConverter(APIMax);

		// Unlike the transaction row, the engine row has no count column.
		APITotals.append(	Average + space +
							MinPercentBuffer + space +
							MinAPIPercent + "%   " + space +			
							MaxPercentBuffer + space +
							MaxAPIPercent +	"%    "); 


		Average = fieldConverter(cassetteAverage);
		MinPercentBuffer = fieldConverter(summary.subAPIMinCassetteTotal);
		MaxPercentBuffer =  fieldConverter(summary.subAPIMaxCassetteTotal);

		CassetteTotals.append(	Average + space +
								MinPercentBuffer + space +
								MincassettePercent + "%    " + space +
								MaxPercentBuffer + space +
								MaxcassettePercent + "%");

		Average = fieldConverter(commAverage);
		MinPercentBuffer = fieldConverter(summary.subAPIMinCommTotal);
		MaxPercentBuffer =  fieldConverter(summary.subAPIMaxCommTotal);

		// The communication row ends with commCount instead of the transaction count.
		CommTotals.append(	Average + space +
							MinPercentBuffer + space +
							MincommPercent + "%    " + space +
							MaxPercentBuffer + space +
		                    MaxcommPercent + "%   " + space +
		                    String.valueOf(summary.commCount));


		Average = fieldConverter(dbAverage);
		MinPercentBuffer = fieldConverter(summary.subAPIMinDBTotal);
		MaxPercentBuffer =  fieldConverter(summary.subAPIMaxDBTotal);

		DBTotals.append(	Average + space +
			          				MinPercentBuffer + space +
              						MindbPercent + "%   " + space +
              						MaxPercentBuffer + space +
              						MaxdbPercent + "%");
              						

		Average = fieldConverter(specCassetteAverage);
		MinPercentBuffer = fieldConverter(summary.subAPIMinSpecialCassetteTotal);
		MaxPercentBuffer =  fieldConverter(summary.subAPIMaxSpecialCassetteTotal);
	
		SpecialCassetteTotals.append(	Average + space +
			          					MinPercentBuffer + space +
						              	MinspecCassettePercent + "%    " + space +
						              	MaxPercentBuffer + space +
	    				          		MaxspecCassettePercent + "%");
	    				          		

		// Start and end text come from the current entry, so every table carries its own times.
		formatDateTime(summary.StartDateTime);

		formatFooter(summary.EndDateTime);

		// Must run before getformatSummaryTable, or the first table would print "null" in place of
		// the header lines.
		formatHeader();
		
		// Rendering reads the instance row buffers, so it has to follow the appends above.
		String PerformanceTrace = getformatSummaryTable();
		
		PerformanceSummary.append(PerformanceTrace);
		
	}

		return PerformanceSummary;
	}

	/**
	 * Converts the value to a string padded with spaces to at least nine characters.
	 */
public StringBuffer fieldConverter (long x) {
		// For example 1234 gives "1234" plus five spaces, and -5 gives "-5" plus seven, because
		// the sign counts toward the length. Values of nine or more characters are returned
		// unpadded.
		StringBuffer value = new StringBuffer();
		String nv = String.valueOf(x).trim();
		value.append(nv);
		String space = "  ";

		int len = String.valueOf(x).length();
		
		if (len < 9) {
				int newLen = 9 - len;
				for (int i = 0; i < newLen; i++) {
					value.append(" ");
				}
		 return value;
	    } 
		else
				return value;
	}	

	/**
	 * Construction of header
	 */
	public void formatHeader() {
		// Fixed text. The part before "Average" is 31 characters wide, the same width as each row
		// label in getformatSummaryTable, so the values fall under these titles.
		performanceHeader1 =  "Measuring Type:                Average      Minimum                Maximum              Count";
		performanceHeader2 =  "                               Time         Time         %         Time         % ";
		performanceHeader3 =  "                               -------      -------      ---       -------      ---     -----";
		performanceHeaderLine = "____________________________________________________________________________________________";
	}

	public String getformatSummaryTable( ) {
		// This initial text is overwritten below and never returned.
		String s = new String("Performance Data: ");

		if (performanceHeaderCas == null) {
			performanceHeaderCas = "N/A";
		}

		// Sections end with "\n\r" pairs, a line feed then a carriage return, rather than CRLF.
		// Each section is followed by two such pairs.
		s = 	performanceHeaderLine + "\n\r\n\r" +
				"Start Performance trace: " + formatStartDate + "  for:  " + performanceHeader0 + "\n\r\n\r" +	
				"Cassette Type: " + performanceHeaderCas + "\n\r\n\r" +
				performanceHeader1 + "\n\r\n\r" +
				performanceHeader2 + "\n\r\n\r" +
				performanceHeader3 + "\n\r\n\r" +
				
				"Total Transaction Time-        " + getTotalTransactionTime() + "\n\r\n\r" +
				"Framework Engine processing-   " + getAPITotals() + "\n\r\n\r" +
				"Database Access Time-          " + getDBTotals() + "\n\r\n\r" +
				"Time spent in Cassette-        " + getCassetteTotals() + "\n\r\n\r" +
				"Comm.with Financial Entity-    " + getCommTotals() + "\n\r\n\r" +
				"Special Cassette measurments-  " + getSpecialCassetteTotals() + "\n\r\n\r" +
				"Ending Performance Trace: " + performanceFooter + "\n\r\n\r" +
				performanceHeaderLine + "\n\r\n\r";
			return s;
	}

	/**
	 * Synchronized on the instance, so two writes through the same object cannot interleave their
	 * bytes in the file.
	 */
	public synchronized void writeData(StringBuffer Tables) {
		long timer1 = System.currentTimeMillis();
		try{
			// A missing file gets a fresh handle for path, and opening it in "rw" mode creates it.
			// Missing parent directories are not created.
			if(!PerformanceFile.exists()) {
				PerformanceFile = new File(path);
			}
			// The file is opened and closed on every call, so no handle stays open between writes.
			raf = new RandomAccessFile(PerformanceFile, "rw");
			fileLength = raf.length();
			
			// Seeking to the current length makes each call append after the existing content.
			raf.seek(fileLength);
			// Write the info into the log file
			raf.writeBytes("Performance Trace - Trace session starting.   \r\n\r\n");
			raf.writeBytes(Tables + " \r\n");
			raf.close();
		} catch (IOException e) {}
			long timer2 = System.currentTimeMillis();
			long total = timer2 - timer1;
	}

}
