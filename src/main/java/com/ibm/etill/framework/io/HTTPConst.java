/*
 * Holds only data: one table pairing each standard status code with its reason phrase.
 */
package com.ibm.etill.framework.io;

/**
 * This interface defines the HTTP constants of the io streams: the reason text of each
 * HTTP/1.0 and HTTP/1.1 response code, as rows { Integer code, String reason }.
 */
public interface HTTPConst
{
    /**
     * Rows run in ascending code order and 306 has no row; column 0 is an Integer and column 1 a
     * String, so readers cast each cell. Each row holds its own Integer object, so a code must be
     * matched with intValue() or equals(), never with ==. A code not in the table, such as 418,
     * has no row, so a lookup must handle finding nothing. The array is final but its rows are
     * not, so writing into one changes the table for every user.
     */
    public static final Object[][] responseCodeTable = {
        { new Integer(100), "Continue" },
        { new Integer(101), "Switching Protocols" },
        { new Integer(200), "OK" },
        { new Integer(201), "Created" },
        { new Integer(202), "Accepted" },
        { new Integer(203), "Non-Authoritative Information" },
        { new Integer(204), "No Content" },
        { new Integer(205), "Reset Content" },
        { new Integer(206), "Partial Content" },
        { new Integer(300), "Multiple Choices" },
        { new Integer(301), "Moved Permanently" },
        { new Integer(302), "Found" },
        { new Integer(303), "See Other" },
        { new Integer(304), "Not Modified" },
        { new Integer(305), "Use Proxy" },
        { new Integer(307), "Temporary Redirect" },
        { new Integer(400), "Bad Request" },
        { new Integer(401), "Unauthorized" },
        { new Integer(402), "Payment Required" },
        { new Integer(403), "Forbidden" },
        { new Integer(404), "Not Found" },
        { new Integer(405), "Method Not Allowed" },
        { new Integer(406), "Not Acceptable" },
        { new Integer(407), "Proxy Authentication Required" },
        { new Integer(408), "Request Timeout" },
        { new Integer(409), "Conflict" },
        { new Integer(410), "Gone" },
        { new Integer(411), "Length Required" },
        { new Integer(412), "Precondition Failed" },
        { new Integer(413), "Request Entity Too Large" },
        { new Integer(414), "Request-URI Too Long" },
        { new Integer(415), "Unsupported Media Type" },
        { new Integer(416), "Requested Range Not Satisfiable" },
        { new Integer(417), "Expectation Failed" },
        { new Integer(500), "Internal Server Error" },
        { new Integer(501), "Not Implemented" },
        { new Integer(502), "Bad Gateway" },
        { new Integer(503), "Service Unavailable" },
        { new Integer(504), "Gateway Timeout" },
        { new Integer(505), "HTTP Version Not Supported" }
    };
}
