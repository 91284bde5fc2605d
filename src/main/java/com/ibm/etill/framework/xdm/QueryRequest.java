/*
 * Holds the parameter parsing and SQL assembly that the query commands share. Keyword values are
 * looked up in the parameters table and validated one at a time through the payapi items. A
 * rejection carries the secondary code that srcMapping holds for the keyword, or 0 when none is
 * mapped. Three constructors cover a command's own request, an internal query with a row cap, and
 * a request derived from another that shares its tables and common settings. The nested
 * QueryCondition builds the WHERE text that subclasses return from whereCondition.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.BooleanValidationItem;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.IntegerValidationItem;
import com.ibm.etill.framework.payapi.NumericStringValidationItem;
import com.ibm.etill.framework.payapi.NumericTokenValidationItem;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.ParameterValidationItem;
import com.ibm.etill.framework.payapi.StringValidationItem;
import com.ibm.etill.framework.payapi.TimestampValidationItem;
import com.ibm.etill.framework.platform.PlatformCode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class of all query requests. A subclass names its table, columns and condition; the
 * constructor of the subclass reads its parameters through the getters here and then calls
 * query(), which runs SELECT ... FROM ... WHERE ... ORDER BY ... (ascending) and hands the rows to
 * processQueryResults.
 *
 * Parameters arrive as keyword -> String[] (one entry per value sent). Each value is checked with
 * the payapi validation items, and a bad value aborts with the code that srcMapping gives for the
 * keyword.
 *
 * @see QueryResponse
 */
public abstract class QueryRequest implements QueryRequestConstants
{
    /**
     * Character set given to every string validation item.
     */
    private static final String ISO8859_1 = "ISO8859_1";

    /** The objects built from the rows of the last query() run. */
    protected Vector objects = null;

    /** Rows fetched at most by query(); null means no limit. */
    protected Integer rowLimit = null;

    private String    command = null;
    /**
     * Starts as an empty table, so an internal query, which receives no parameters, still gets an
     * empty array or null from every getter.
     */
    private Hashtable parameters = new Hashtable();
    /**
     * Empty by default, so every keyword maps to code 0 until entries are added.
     */
    private Hashtable srcMapping = new Hashtable();
    /**
     * Points to this object unless the derived-request constructor replaces it, so
     * getOriginalRequest is never null.
     */
    private QueryRequest originalRequest = this;
    private String    dtdPath = null;
    private boolean   keysOnly = false;
    /**
     * Stays null when RETURNATMOST was not sent.
     */
    private Integer   returnAtMost = null;

    /**
     * Parses the keywords shared by all queries (DTDPATH, KEYSONLY, RETURNATMOST).
     */
    protected QueryRequest(String command, Hashtable parameters, Hashtable srcMapping)
        throws ETillAbortOperation
    {
        // The keyword table is used as given, not copied. A null table or map keeps the empty
        // defaults.
        this.command = command;
        if (parameters != null)
            this.parameters = parameters;
        if (srcMapping != null)
            this.srcMapping = srcMapping;

        // The shared keywords are read in this order, so a bad DTDPATH aborts before KEYSONLY or
        // RETURNATMOST is examined.
        dtdPath = getStringParameter(QUERY_DTDPATH);
        Boolean keys = getBooleanParameter(QUERY_KEYSONLY);
        keysOnly = (keys != null) && keys.booleanValue();
        // RETURNATMOST is checked only when sent, and all its values go to the item together.
        String[] most = getValues(QUERY_RETURNATMOST);
        if (most.length != 0)
            returnAtMost = (Integer) check(new IntegerValidationItem(QUERY_RETURNATMOST,
                getCode(QUERY_RETURNATMOST), false, new Integer(1), null), most);
        // Must come after keysOnly and returnAtMost are set, since getMaxObjectsToReturn reads
        // both. For example, KEYSONLY true with RETURNATMOST 10 gives the smaller of
        // QUERY_MAX_KEYS_TO_RETURN and 10.
        rowLimit = getMaxObjectsToReturn();
    }

    /**
     * An internal query without parameters (e.g. all merchants). maxRows limits the rows read;
     * 0 means no limit. The command stays null.
     */
    protected QueryRequest(int maxRows)
    {
        // A zero or negative maxRows leaves rowLimit null. getMaxObjectsToReturn does not read
        // rowLimit and still reports QUERY_MAX_OBJECTS_TO_RETURN here.
        rowLimit = (maxRows > 0) ? new Integer(maxRows) : null;
    }

    /**
     * A query derived from another one (the orders of returned payments, the payments of returned
     * batches, ...). It reads every row that matches the original's condition.
     */
    protected QueryRequest(QueryRequest original)
    {
        // The tables are shared with the original, not copied, so the derived request reads the
        // same values and maps errors to the same codes. rowLimit is not copied and stays null,
        // and objects stays null until query() runs.
        command = original.command;
        parameters = original.parameters;
        srcMapping = original.srcMapping;
        dtdPath = original.dtdPath;
        keysOnly = original.keysOnly;
        returnAtMost = original.returnAtMost;
        originalRequest = original;
    }

    /**
     * Adds the keywords that every query accepts, with their secondary return codes.
     */
    protected static void initializeSrcMapping(Hashtable srcMapping)
    {
        // Fills the given map in place. QueryRequest never calls it itself, so a map passed
        // without these entries gives code 0 for the shared keywords.
        srcMapping.put(QUERY_RETURNATMOST, new Short((short) 140));
        srcMapping.put(QUERY_KEYSONLY, new Short((short) 141));
        srcMapping.put(QUERY_DTDPATH, new Short((short) 142));
    }

    //---------------------------------------------------------------------
    // TEMPLATE METHODS
    //---------------------------------------------------------------------

    protected abstract String selectStatement();

    protected abstract String tableName();

    protected abstract String fromClause();

    /**
     * Called once per query(). Returning null leaves out the WHERE clause, so every row is read up
     * to rowLimit.
     */
    public abstract String whereCondition();

    /**
     * Reads rs and is expected to fill objects; query() ignores the int it returns.
     */
    protected abstract int processQueryResults(ResultSet rs) throws ETillAbortOperation;

    /** The column the rows are sorted on, ascending; null for no order. */
    protected String orderBy()
    {
        // The default null leaves out the ORDER BY clause.
        return null;
    }

    /**
     * Runs the query and leaves the results in objects.
     */
    public void query() throws ETillAbortOperation
    {
        // For example, select list A, B, FROM clause T, condition X = 1 and orderBy B give SELECT
        // A, B FROM T WHERE X = 1 ORDER BY B ASC.
        StringBuffer sql = new StringBuffer("SELECT ").append(selectStatement())
            .append(" FROM ").append(fromClause());
        String where = whereCondition();
        if (where != null)
            sql.append(" WHERE ").append(where);
        // Ascending: a full page ends with its latest row, which the subclasses' conditions use
        // as the upper bound of derived queries.
        if (orderBy() != null)
            sql.append(" ORDER BY ").append(orderBy()).append(" ASC");

        if (Trace.isAnyoneTracing())
            Trace.traceDebug("MPF", "QueryRequest.query: " + sql + " (max rows " + rowLimit + ")");

        // A new archive is used per call. endQuery runs in finally whether processing succeeds,
        // throws an abort, or fails with SQL. An SQLException is traced only when tracing is on,
        // and the reply gets 14/512, never the SQL text.
        ETillArchive archive = new ETillArchive();
        try {
            processQueryResults(archive.beginQuery(sql.toString(), rowLimit));
        } catch (SQLException e) {
            if (Trace.isAnyoneTracing())
                Trace.traceDebug("MPF", "QueryRequest.query: " + e);
            throw new ETillAbortOperation((short) 14, (short) 512);
        } finally {
            archive.endQuery();
        }
    }

    //---------------------------------------------------------------------
    // RESULTS AND COMMON PARAMETERS
    //---------------------------------------------------------------------

    public Vector getObjects()
    {
        // null until query() has run and processQueryResults has set it.
        return objects;
    }

    public int getResultCount()
    {
        // A query that has not run counts as 0 results.
        return (objects == null) ? 0 : objects.size();
    }

    public String getCommand()
    {
        return command;
    }

    public String getDTDPath()
    {
        return dtdPath;
    }

    public QueryRequest getOriginalRequest()
    {
        return originalRequest;
    }

    public boolean getKeysOnly()
    {
        return keysOnly;
    }

    public Integer getReturnAtMost()
    {
        return returnAtMost;
    }

    /**
     * QUERY_MAX_KEYS_TO_RETURN for a keys-only query, else QUERY_MAX_OBJECTS_TO_RETURN; a smaller
     * RETURNATMOST lowers it.
     */
    public Integer getMaxObjectsToReturn()
    {
        // For example, keysOnly false with RETURNATMOST 50 gives the smaller of
        // QUERY_MAX_OBJECTS_TO_RETURN and 50, and without RETURNATMOST the class maximum is used.
        int max = keysOnly ? QUERY_MAX_KEYS_TO_RETURN : QUERY_MAX_OBJECTS_TO_RETURN;
        if (returnAtMost != null && returnAtMost.intValue() < max)
            max = returnAtMost.intValue();
        return new Integer(max);
    }

    public int getApproximateXDMSize()
    {
        // Starts at DTD_SIZE and adds each object's own estimate, so every element must be a
        // PSServerObject.
        int size = DTD_SIZE;
        for (int i = 0; objects != null && i < objects.size(); i++)
            size += ((PSServerObject) objects.elementAt(i)).getApproximateXDMSize();
        return size;
    }

    //---------------------------------------------------------------------
    // PARAMETER GETTERS: an absent list gives an empty array, an absent value null
    //---------------------------------------------------------------------

    protected String[] getNumericTokenListParameter(String keyword) throws ETillAbortOperation
    {
        // Each value is validated separately with the same item, and the result keeps the order
        // and count of the values sent.
        return getList(keyword, new NumericTokenValidationItem(keyword, getCode(keyword)));
    }

    protected String[] getCassetteListParameter(String keyword) throws ETillAbortOperation
    {
        return getList(keyword, new StringValidationItem(keyword, getCode(keyword), false, 1, 64, ISO8859_1));
    }

    protected String[] getStringListParameter(String keyword) throws ETillAbortOperation
    {
        return getList(keyword, new StringValidationItem(keyword, getCode(keyword), false, 1, 254, ISO8859_1));
    }

    protected Integer[] getIntegerListParameter(String keyword) throws ETillAbortOperation
    {
        // A new item is built for each value, and the first bad value aborts, so later values are
        // not checked.
        String[] values = getValues(keyword);
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (Integer) check(new IntegerValidationItem(keyword, getCode(keyword), false, null, null),
                                        new String[] { values[i] });
        return result;
    }

    protected Integer getIntegerParameter(String keyword) throws ETillAbortOperation
    {
        return (Integer) getScalar(keyword, new IntegerValidationItem(keyword, getCode(keyword), false, null, null));
    }

    protected Boolean getBooleanParameter(String keyword) throws ETillAbortOperation
    {
        return (Boolean) getScalar(keyword, new BooleanValidationItem(keyword, getCode(keyword), false));
    }

    protected Timestamp getTimestampParameter(String keyword) throws ETillAbortOperation
    {
        return (Timestamp) getScalar(keyword, new TimestampValidationItem(keyword, getCode(keyword), false));
    }

    protected Short getCurrencyParameter(String keyword) throws ETillAbortOperation
    {
        String currency = (String) getScalar(keyword, new NumericStringValidationItem(keyword,
            getCode(keyword), false, 1, 3, new Long(1L), new Long(999L)));
        // The checked digits become a Short; for example, 012 gives 12.
        return (currency == null) ? null : Short.valueOf(currency);
    }

    protected String getStringParameter(String keyword) throws ETillAbortOperation
    {
        return (String) getScalar(keyword, new StringValidationItem(keyword, getCode(keyword), false, 1, 254, ISO8859_1));
    }

    /** Aborts with (7, code of the end keyword) when the end lies before the begin. */
    protected void validateTimeInterval(String beginKeyword, Timestamp begin,
                                        String endKeyword, Timestamp end) throws ETillAbortOperation
    {
        // Equal timestamps pass, and a missing bound skips the check. An end before the begin
        // aborts with 7 and the end keyword's code.
        if (begin != null && end != null && begin.after(end))
            throw new ETillAbortOperation((short) 7, getCode(endKeyword));
    }

    /** Aborts with (7, code of the max keyword) when the max is below the min. */
    protected void validateAmounts(String minKeyword, Integer min,
                                   String maxKeyword, Integer max) throws ETillAbortOperation
    {
        // Equal amounts pass; for example, min 100 with max 100 is accepted, while min 200 with
        // max 100 aborts with the max keyword's code.
        if (min != null && max != null && min.intValue() > max.intValue())
            throw new ETillAbortOperation((short) 7, getCode(maxKeyword));
    }

    private short getCode(String keyword)
    {
        Short code = (Short) srcMapping.get(keyword);
        // Unmapped keywords report secondary code 0.
        return (code == null) ? 0 : code.shortValue();
    }

    private String[] getValues(String keyword)
    {
        // A plain String is treated as a one-element list. An empty array, which doPost stores for
        // a null value, counts as absent.
        Object values = parameters.get(keyword);
        if (values == null)
            return new String[0];
        if (values instanceof String)
            return new String[] { (String) values };
        return (String[]) values;
    }

    private String[] getList(String keyword, ParameterValidationItem item) throws ETillAbortOperation
    {
        String[] values = getValues(keyword);
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (String) check(item, new String[] { values[i] });
        return result;
    }

    /** A scalar keyword sent more than once aborts with (54, code). */
    private Object getScalar(String keyword, ParameterValidationItem item) throws ETillAbortOperation
    {
        String[] values = getValues(keyword);
        // All values reach the item together. Zero values return null without any validation.
        return (values.length == 0) ? null : check(item, values);
    }

    private static Object check(ParameterValidationItem item, String[] values) throws ETillAbortOperation
    {
        // Each check uses a throwaway ParameterTable, and only the returned value is kept.
        return item.validateAndInsert(values, new ParameterTable(), null);
    }

    /**
     * A WHERE condition built term by term; the terms are joined with AND. A null value or an
     * empty array adds no term. Numbers go in unquoted, Booleans as 1/0, timestamps and text
     * quoted. Text in arrays has its quotes doubled here; a single text value is inserted as given
     * (its caller doubles the quotes, see OrderQueryRequest.fixupSQLString).
     */
    public static class QueryCondition
    {
        /**
         * Grows by one term per accepted call, and empty means no condition.
         */
        private StringBuffer condition = new StringBuffer();

        /** column = value for one value, column IN (...) for several. */
        public void addTerm(String column, Object[] values)
        {
            // For example, addTerm("COL", new Object[] {"A", "B"}) adds COL IN ('A', 'B'), and a
            // single value adds COL = 'A'.
            if (values == null || values.length == 0)
                return;
            StringBuffer term = new StringBuffer(column);
            if (values.length == 1) {
                term.append(" = ").append(toLiteral(values[0], true));
            } else {
                term.append(" IN (");
                for (int i = 0; i < values.length; i++)
                    term.append((i == 0) ? "" : ", ").append(toLiteral(values[i], true));
                term.append(")");
            }
            append(term.toString());
        }

        public void addTerm(String column, Object value)
        {
            addTerm(column, value, "=");
        }

        public void addTerm(String column, Object value, String operator)
        {
            // The operator is inserted verbatim; for example, addTerm("AMOUNT", new Integer(100),
            // ">=") adds AMOUNT >= 100.
            if (value != null)
                append(column + " " + operator + " " + toLiteral(value, false));
        }

        /** The condition, or null when no term was added. */
        public String getCondition()
        {
            // Returns null rather than an empty string, so query() omits WHERE.
            return (condition.length() == 0) ? null : condition.toString();
        }

        private void append(String term)
        {
            // For example, the terms A = 1 and B IN (2, 3) join as A = 1 AND B IN (2, 3).
            if (condition.length() != 0)
                condition.append(" AND ");
            condition.append(term);
        }

        private static String toLiteral(Object value, boolean escape)
        {
            // Boolean is tested before Number, so TRUE becomes 1 and never goes through toString.
            if (value instanceof Boolean)
                return ((Boolean) value).booleanValue() ? "1" : "0";
            if (value instanceof Number)
                return value.toString();
            if (value instanceof Timestamp)
                return PlatformCode.getMyPlatform().timeValueToString(value.toString());
            String text = value.toString();
            if (escape) {
                StringBuffer sb = new StringBuffer();
                // Each single quote is doubled; for example, it's becomes 'it''s'.
                for (int i = 0; i < text.length(); i++) {
                    sb.append(text.charAt(i));
                    if (text.charAt(i) == '\'')
                        sb.append('\'');
                }
                text = sb.toString();
            }
            return "'" + text + "'";
        }
    }
}
