/*
 * Builds and runs the QUERYUSERS query on the user-permissions view, and the constructor does all
 * of the work. It reads the keywords, refuses the key-only and row-limit forms, and picks a query
 * method. It then calls query() once, or for method 1 once per IN-list chunk of realm user names.
 * Each query() call reads userChunk, userName and role through whereCondition and hands its rows
 * to processQueryResults. The fields userChunk, lastChunk and partialQueryResults carry state
 * between the chunked calls: rows are merged until the last chunk, and then the whole result is
 * built into objects.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payserverapi.AccessControl;
import com.ibm.etill.framework.payserverapi.Roles;
import com.ibm.etill.framework.realm.PaymentServletRealm;
import com.ibm.etill.framework.realm.RealmException;
import com.ibm.etill.framework.realm.UserList;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * QUERYUSERS: the users of the servlet's realm with their access rights (ETUSERPERMVIEW).
 * Keywords USER, FILTER (part of the name, as the realm matches it), ROLE (a role id) and
 * MERCHANTNUMBER. The query method (see PSServerUserInfo.processQueryResults) is
 * 1 - every realm user matching FILTER: their rights are read in IN lists of realm names, and
 *     realm users without rights are added;
 * 2 - the rights in the database whose users the realm confirms (the realm list is incomplete,
 *     or ROLE or MERCHANTNUMBER narrows the query);
 * 3 - the single USER;
 * 4 - as 2, with the realm applying FILTER.
 */
public class UserInfoQueryRequest extends QueryRequest implements PSServerUserInfoConstants
{
   /**
    * Maps each keyword to a short code for QueryRequest. The ROLE code 624 is also the secondary
    * code thrown below for an out-of-range role.
    */
   private static Hashtable userInfoSrcMapping = new Hashtable();
   static {
      userInfoSrcMapping.put(QUERY_MERCHANTNUMBER, new Short((short) 110));
      userInfoSrcMapping.put(QUERY_ROLE, new Short((short) 624));
      userInfoSrcMapping.put(QUERY_USERNAME, new Short((short) 625));
      userInfoSrcMapping.put(QUERY_FILTER, new Short((short) 626));
      QueryRequest.initializeSrcMapping(userInfoSrcMapping);
   }

   private PaymentServletRealm realm;
   private String   userName;
   private String   filter;
   private Integer  role;
   private String[] merchantNumbers;
   private int      queryMethodIndex;
   /**
    * Starts empty, and readRealmUsers is the only method that replaces it. For methods 2, 3 and 4
    * (with ROLE or MERCHANTNUMBER) it stays an empty Vector, so getRealmUsers never returns null.
    */
   private Vector   realmUsers = new Vector();
   /**
    * Null until the first non-final chunk is processed, so PSServerUserInfo.query gets null on its
    * first call.
    */
   private Vector   partialQueryResults = null;
   private String[] userChunk = null;      // the realm users of the running IN list (method 1)
   /**
    * True by default, so methods 2 to 4, which run a single query, go straight to final
    * processing.
    */
   private boolean  lastChunk = true;

   public UserInfoQueryRequest(String command, Hashtable keywords, PaymentServletRealm realm)
      throws ETillAbortOperation
   {
      super(command, keywords, userInfoSrcMapping);
      this.realm = realm;

      // As for QUERYPAYMENTSERVER, there is no key form; a row limit would cut a user's
      // merchant list (one row per user and merchant).
      if (getKeysOnly())
         throw new ETillAbortOperation((short) 7, (short) 141);
      if (getReturnAtMost() != null)
         throw new ETillAbortOperation((short) 7, (short) 140);
      rowLimit = null;

      userName = getStringParameter(QUERY_USERNAME);
      filter = getStringParameter(QUERY_FILTER);
      role = getIntegerParameter(QUERY_ROLE);
      merchantNumbers = getNumericTokenListParameter(QUERY_MERCHANTNUMBER);
      // A role must lie in 0 to MAX_ROLES-1. whereCondition relies on this when it builds its LIKE
      // pattern from the role.
      if (role != null && (role.intValue() < 0 || role.intValue() >= Roles.MAX_ROLES))
         throw new ETillAbortOperation((short) 7, (short) 624);

      // The length is read directly, so the parameter helper must return a non-null array
      // (possibly empty) when MERCHANTNUMBER is absent.
      boolean narrowed = (role != null || merchantNumbers.length != 0);
      // Thanks to &&, readRealmUsers runs only when neither USER nor a narrowing keyword is given.
      // USER=bob alone gives 3. USER=bob with ROLE=1 gives 2, or 4 if FILTER is also set. No
      // keywords with a complete realm list gives 1, and with an incomplete one gives 2.
      if (userName != null && !narrowed)
         queryMethodIndex = 3;
      else if (userName == null && !narrowed && readRealmUsers())
         queryMethodIndex = 1;
      else
         queryMethodIndex = (filter != null) ? 4 : 2;

      if (queryMethodIndex != 1) {
         query();
      } else if (realmUsers.size() == 0) {
         // No realm user matched, so nothing is queried and the result is built from a null result
         // set.
         objects = PSServerUserInfo.processQueryResults(this, null);
      } else {
         // IN lists of at most MAX_IN_STRING_SIZE characters; the last one completes the result
         int next = 0;
         while (next < realmUsers.size()) {
            Vector chunk = new Vector();
            int length = 0;
            while (next < realmUsers.size()) {
               String dbUser = AccessControl.realUseridToDbUserid((String) realmUsers.elementAt(next));
               // Each name adds its length plus 4 to the running size, so names of 6 characters
               // count 10 each.
               length += dbUser.length() + 4;
               // The first name of a chunk is always taken, even if it alone exceeds the limit, so
               // next always advances. The name that overflows is not counted (next is not
               // incremented) and starts the next chunk.
               if (chunk.size() != 0 && length > MAX_IN_STRING_SIZE)
                  break;
               chunk.addElement(dbUser);
               next++;
            }
            userChunk = new String[chunk.size()];
            chunk.copyInto(userChunk);
            // Set before query() so that processQueryResults knows whether to merge these rows or
            // finish the result.
            lastChunk = (next == realmUsers.size());
            query();
         }
      }
   }

   /** Reads the realm users matching the filter; false when the realm returned only part of them. */
   private boolean readRealmUsers() throws ETillAbortOperation
   {
      try {
         // Passes an empty string when FILTER is absent.
         UserList list = realm.getUserNames((filter == null) ? "" : filter);
         realmUsers = list.getUserNames();
         // For example, 120 matches with 100 names returned gives false, and the constructor then
         // falls back to method 2 or 4.
         return list.getMatchCount() <= list.size();
      } catch (RealmException e) {
         // Realm failures and unexpected runtime errors become aborts with different codes.
         throw new ETillAbortOperation((short) 62, (short) 1069);
      } catch (RuntimeException e) {
         throw new ETillAbortOperation((short) 53, (short) 0);
      }
   }

   public PaymentServletRealm getRealm()
   {
      return realm;
   }

   public Vector getRealmUsers()
   {
      return realmUsers;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getFilter()
   {
      return filter;
   }

   public String[] getMerchantNumbers()
   {
      return merchantNumbers;
   }

   public int getQueryMethodIndex()
   {
      return queryMethodIndex;
   }

   public Vector getPartialQueryResults()
   {
      return partialQueryResults;
   }

   protected String selectStatement()
   {
      return "*";
   }

   protected String tableName()
   {
      // The view name is qualified by the database owner.
      return ETillArchive.geteTillDatabaseOwner() + "." + USERPERMISSIONSVIEW;
   }

   protected String fromClause()
   {
      return tableName();
   }

   public String whereCondition()
   {
      // A chunk of realm names takes precedence over the single USER, which is converted to its
      // database form. When neither is set and no role is given, the result is null.
      QueryCondition condition = new QueryCondition();
      if (userChunk != null)
         condition.addTerm(COL_USERNAME, userChunk);
      else if (userName != null)
         condition.addTerm(COL_USERNAME, new String[] { AccessControl.realUseridToDbUserid(userName) });
      String result = condition.getCondition();
      if (role != null) {
         // e.g. role 2 -> Roles LIKE '__Y%'
         String term = COL_USERROLES + " LIKE '" + "____".substring(0, role.intValue()) + "Y%'";
         result = (result == null) ? term : result + " AND " + term;
      }
      return result;
   }

   /** PSServerUserInfo.query merges the rows of each user, so they come sorted by user. */
   protected String orderBy()
   {
      return COL_USERNAME;
   }

   protected int processQueryResults(ResultSet rs) throws ETillAbortOperation
   {
      // For a non-final chunk the rows are merged into the running partial result, and the size so
      // far is returned.
      if (!lastChunk) {
         partialQueryResults = PSServerUserInfo.query(rs, partialQueryResults);
         return partialQueryResults.size();
      }
      // The request itself is passed, so the realm users, method index and partial results are
      // available to it through the getters above.
      objects = PSServerUserInfo.processQueryResults(this, rs);
      return objects.size();
   }
}
