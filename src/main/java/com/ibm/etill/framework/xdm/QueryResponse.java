package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payserverapi.PSAPIResponse;
import com.ibm.etill.xml.parser.Parent;
import com.ibm.etill.xml.parser.TXDocument;
import com.ibm.etill.xml.parser.TXElement;

/**
 * The base class for all query responses.
 *
 * @see QueryRequest
 */
public class QueryResponse extends PSAPIResponse
{
    private static final String COPYRIGHT =
        " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001." +
        "  All Rights Reserved." +
        "   US Government Users Restricted Rights - Use, duplication or  disclosure " +
        "restricted by GSA ADP Schedule Contract with IBM Corp." ;

    /**
     * Masking takes prefixes of this 80-character string. A masked string can therefore be at most
     * 80 characters, and longer input to maskSensitiveData makes substring throw.
     */
    static String stars = "********************************************************************************";
    private boolean keysOnly = false;
    
    /**
     * QueryResponse constructor comment.
     * @param request
     */
    public QueryResponse(QueryRequest request) throws ETillAbortOperation
    {   
        super(request);
        // Both values come from the parsed request, so the keys-only form and the result count
        // always match what the request asked for.
        keysOnly    = request.getKeysOnly();
        objectCount = request.getResultCount();
    }

    /**
     * Creates a response for a request that failed with the given exception.
     */
    public QueryResponse(QueryRequest request, ETillAbortOperation e)
    {
        // A failure response leaves keysOnly at false.
        super(request, e);
    }

    /**
     * Creates a response for the request with the given object count.
     */
    public QueryResponse(QueryRequest request, int objectCount) throws ETillAbortOperation
    {
        super(request);
        this.keysOnly    = request.getKeysOnly();
        this.objectCount = objectCount;
    }

    /**
     * This method returns boolean indicating if the query request was to
     * return just a list of keys.
     *
     * @return boolean
     * @see QueryRequest
     */
    protected boolean getKeysOnly()
    {
        return keysOnly;
    }
    
    /**
     * Returns the query response document.
     * 
     * @return TXDocument - An XML document object containing the header, 
     * and a collection of XML objects returned from the backend.
     */
    public TXDocument getQueryXMLDocument()
    {
        TXDocument doc = getHeaderDocument();
        TXElement root = getRootElement(doc);
        
        // The collection is added only when prc is zero. Any other code yields a document holding
        // the header root alone.
        if (prc == 0)
        {
            TXElement collection = getXMLCollection();
            ((Parent) root).appendChild(collection);
        }
        ((Parent) doc).appendChild(root);

        return doc;
    }

    /**
     * Utility method to mask sensitive credit card numbers and account numbers by specifying the
     * number of characters to show at end (positive) or at start (negative) of the string and
     * filling the rest of the string with asterisk ("*"). <br />
     * Example: <br /> &nbsp; maskSensitiveData ("1234", 1) = "***4" <br />
     *          &nbsp; maskSensitiveData ("1234", -2) = "12**"
     *
     * @param  sensitiveData  sensitive data to mask
     * @param  charsToShow    number of characters to show of sensitiveData
     * @return sensitiveData with all but the shown characters replaced with "*"
     */
    public static String maskSensitiveData(String sensitiveData, int charsToShow) {
       // Null input returns null.
       String result = null;

       if (sensitiveData != null) {
           int stringLength = sensitiveData.length();

           // A count larger than the length, of either sign, returns the input unchanged, as does
           // an empty string. A count equal to the length also yields the whole string, with no
           // stars.
           if ((charsToShow > stringLength) || (-charsToShow > stringLength) || (stringLength == 0)) {
               result = sensitiveData;
           } else if (charsToShow == 0) {
               result = stars.substring(0, stringLength);
           } else if (charsToShow > 0) {
               // Example: "123456789" with 4 gives five stars followed by "6789".
               result = stars.substring(0, (stringLength - charsToShow)) +
                        sensitiveData.substring(stringLength - charsToShow);
           } else {
               // Example: "123456" with -2 gives "12" followed by four stars.
               result = sensitiveData.substring(0,-1 * charsToShow) +
                        stars.substring(0, (stringLength + charsToShow));
           }
       }
       return result;
    }

    /**
     * Utility method to mask sensitive data by replacing the whole string with asterisk ("*")
     *
     * @param  sensitiveData  sensitive data to mask
     * @return a string of asterisk with the same length as sensitiveData
     */
    public static String maskSensitiveData(String sensitiveData) {
       // Every character is masked, so the result is all stars of the same length. Null stays null
       // and an empty string stays empty.
       return (maskSensitiveData (sensitiveData, 0));
    }
}
