package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.payapi.FrameworkReturnCodes;
import com.ibm.etill.framework.payapi.PaymentAPIConstants;

import java.util.Hashtable;

/**
*	Represents which roles a user has.
*/
public class Roles
implements java.lang.Cloneable, FrameworkReturnCodes, PaymentAPIConstants, PaymentServletConstants
{
    private static final String COPYRIGHT = " Licensed Materials - " +
	                                        "Property of Acme Widgets " +
                                            "(c) Copyright Acme Widgets " +
											"1997, 2001.  " +
											"All Rights Reserved.   " +
											"US Government Users Restricted Rights " +
											"- Use, duplication or " +
											" disclosure restricted by GSA ADP Schedule " +
											"Contract with Acme Widgets.";


	//
	// Maps the SECIs and operations to an index into the table
	// below.
	private static Hashtable htOperationToIndex = new Hashtable();

	//
	// Indicates that for an operation, the role can do that operation
	// on any merchant.
	public static char PERMISSION_YES = 'Y';

	//
	// A role has permission to do an operation, but only of it
	// is for a merchant they are working with.
	public static char PERMISSION_YES_IF_MERCHANTS_MATCH = 'M';

	//
	// A role has permission to do an operation, but only if the
	// user being modified is themself.
	public static char PERMISSION_YES_IF_USERS_MATCH = 'u';

	//
	// SPECIAL CASE CHECKING - A role has permission to do an
	// operation, if the caller has the right admin rights for this
	// operation as well.  Used for SetUserAccess rights check - the
	// button shows for all members of user admin role, but if a superset
	// of their old rights, they need to have that extra right themselves.
	// For merchant admins, also need a different special case - they
	// should be able to query all users, but only the ones in their array.
	public static char PERMISSION_SPECIAL_SETUSERACCESSRIGHTS_AUTHCHECK = 'a';
	public static char PERMISSION_SPECIAL_QUERYUSERS_MERCHANTADMIN_AUTHCHECK = 'm';

	//
	// The role does not have permission to do the operation.
	public static char PERMISSION_NO = '.';

	//
	// Indicates which is $INTERNALROLE$A, B, C or D.
	public static int ROLEID_PAYMENT_SERVER_ADMIN = 0;
	/**
	 * Lower ids are stronger roles. hasAtLeastRole depends on this order, and the rows of
	 * RoleDefinitions and traceRoleStrings follow it.
	 */
	public static int ROLEID_MERCHANT_ADMIN = 1;
	public static int ROLEID_SUPERVISOR = 2;
	public static int ROLEID_CLERK = 3;

	/**
	 * Must equal the number of ROLEID_ constants, the rows of RoleDefinitions and the entries of
	 * traceRoleStrings; it also fixes the length of the database string.
	 */
	public static int MAX_ROLES = 4;
	private static String[] traceRoleStrings = {"Payment Server Admin",
												"Merchant Admin",
												"Supervisor",
												"Clerk"
												};

	// true if the user has the role, false otherwise
	public boolean[] m_Roles = new boolean[MAX_ROLES];


	//
	// Table of permissible operations.  Each row corresponds to
	// a role.
	//
	private static String[] RoleDefinitions = {
 // !@#$%^&*-=-+\|/^{}[]:;"',.<>?1234567890BXDAFH_oecmil
 "YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY........", // 0
 "YMMMMMMMMMM.....M..MMMM...MMMaam.M.MMMMMMMMM...MMMMMM........", // 1
 "YMMMMMMMMMM....................u.M.MMMMMM.......MMMMM........", // 2
 "YMMMMM...MM....................u.M.MMMMMM.........MMM........"  // 3
 };





	//
	// Initialization, when it is first loaded.
	static {
		// Each value is a column index into every row of RoleDefinitions. A new operation needs an
		// unused index here and a permission character at that column in all four rows. Keys are
		// matched exactly, so they must stay upper case.
		htOperationToIndex.put("ABOUT", new Integer(0));
		htOperationToIndex.put("RECEIVEPAYMENT", new Integer(1));
		htOperationToIndex.put("ACCEPTPAYMENT", new Integer(2));
		htOperationToIndex.put("APPROVE", new Integer(3));
		htOperationToIndex.put("APPROVEREVERSAL", new Integer(4));
		htOperationToIndex.put("DEPOSIT", new Integer(5));
		htOperationToIndex.put("DEPOSITREVERSAL", new Integer(6));
		htOperationToIndex.put("REFUND", new Integer(7));
		htOperationToIndex.put("REFUNDREVERSAL", new Integer(8));
		htOperationToIndex.put("BATCHOPEN", new Integer(9));
		htOperationToIndex.put("BATCHCLOSE", new Integer(10));
		htOperationToIndex.put("STOP", new Integer(11));
		htOperationToIndex.put("MODIFYPAYSERVER", new Integer(12));
		htOperationToIndex.put("MODIFYCASSETTE", new Integer(13));
		htOperationToIndex.put("CREATEMERCHANT", new Integer(14));
		htOperationToIndex.put("DELETEMERCHANT", new Integer(15));
		htOperationToIndex.put("MODIFYMERCHANT", new Integer(16));
		htOperationToIndex.put("CREATEPAYSYSTEM", new Integer(17));
		htOperationToIndex.put("DELETEPAYSYSTEM", new Integer(18));
		htOperationToIndex.put("MODIFYPAYSYSTEM", new Integer(19));
		htOperationToIndex.put("CREATEACCOUNT", new Integer(20));
		htOperationToIndex.put("DELETEACCOUNT", new Integer(21));
		htOperationToIndex.put("MODIFYACCOUNT", new Integer(22));
		htOperationToIndex.put("CREATESYSTEMCASSETTEOBJECT", new Integer(23));
		htOperationToIndex.put("DELETESYSTEMCASSETTEOBJECT", new Integer(24));
		htOperationToIndex.put("MODIFYSYSTEMCASSETTEOBJECT", new Integer(25));
		htOperationToIndex.put("CREATEMERCHANTCASSETTEOBJECT", new Integer(26));
		htOperationToIndex.put("DELETEMERCHANTCASSETTEOBJECT", new Integer(27));
		htOperationToIndex.put("MODIFYMERCHANTCASSETTEOBJECT", new Integer(28));
		htOperationToIndex.put("MODIFYUSERSTATUS", new Integer(29));
		htOperationToIndex.put("SETUSERACCESSRIGHTS", new Integer(30));
		htOperationToIndex.put("QUERYUSERS", new Integer(31));
		htOperationToIndex.put("QUERYPAYMENTSERVER", new Integer(32));
		htOperationToIndex.put("QUERYMERCHANTS", new Integer(33));
		htOperationToIndex.put("QUERYCASSETTES", new Integer(34));
		htOperationToIndex.put("QUERYPAYSYSTEMS", new Integer(35));
		htOperationToIndex.put("QUERYACCOUNTS", new Integer(36));
		htOperationToIndex.put("QUERYORDERS", new Integer(37));
		htOperationToIndex.put("QUERYPAYMENTS", new Integer(38));
		htOperationToIndex.put("QUERYCREDITS", new Integer(39));
		htOperationToIndex.put("QUERYBATCHES", new Integer(40));
		htOperationToIndex.put("CREATEMEREVENTLISTENER", new Integer(41));
		htOperationToIndex.put("MODIFYMEREVENTLISTENER", new Integer(42));
		htOperationToIndex.put("DELETEMEREVENTLISTENER", new Integer(43));
		htOperationToIndex.put("CREATESNMEVENTLISTENER", new Integer(44));
		htOperationToIndex.put("MODIFYSNMEVENTLISTENER", new Integer(45));
		htOperationToIndex.put("DELETESNMEVENTLISTENER", new Integer(46));
		htOperationToIndex.put("QUERYEVENTLISTENERS", new Integer(47));
		htOperationToIndex.put("CANCELORDER", new Integer(48));
		htOperationToIndex.put("CLOSEORDER", new Integer(49));
		htOperationToIndex.put("DELETEBATCH", new Integer(50));
		htOperationToIndex.put("BATCHPURGE", new Integer(51));
		htOperationToIndex.put("CASSETTECONTROL", new Integer(52));
	}



	public Roles() {
		//
		// Initialize to users with no roles.
		for (int i=0; i<MAX_ROLES; i++) {
			m_Roles[i] = false;
		}
	}


	/**
	 * Only a 'Y' grants a role, so any other character means no role. A short or null string
	 * leaves the rest unset, and characters past MAX_ROLES are ignored. For example, "Y.Y" gives
	 * roles 0 and 2.
	 */
	public Roles(String strRoles) {
		//
		// Populate the user_role table
		int i;
		for (i=0; i<MAX_ROLES; i++) {
			m_Roles[i] = false;
		}

		if (strRoles != null) {
			// Bounded by both lengths so a short string cannot cause an index error.
			for (i=0; i<MAX_ROLES && i<strRoles.length(); i++) {
				m_Roles[i] = (strRoles.charAt(i) == 'Y');
			}
		}
	}


	/**
	*	Returns a string containing the human-readable representation
	*	of the supplied roleid.
	*
	*	@param roleid One of the ROLEID_... constants.
	*
	*	@return The description of the role in human-readable form.
	*/
	public static String roleToTraceString(int roleid) {
		// Out-of-range ids get a placeholder instead of throwing, so tracing never fails.
		if (roleid < 0 || roleid >= MAX_ROLES) {
			return "<invalid roleid>";
		}

		return traceRoleStrings[roleid];
	}


	/**
	*	Returns a string containing the human-readable representation
	*	of the supplied set of roles.
	*
	*	@return The description of the set of roles, such as
	*			"{Payment Server Admin,Merchant Admin,,}".
	*/
	public String toTraceString()  {
		// Every slot keeps its comma even when the role is absent. With roles 0 and 2 this gives
		// "{Payment Server Admin,,Supervisor,}".
		String str;

		str = "{";
		for (int i=0; i<MAX_ROLES; i++) {
			if (i != 0) {
				str = str + ",";
			}
			if (hasRole(i)) {
				str = str + traceRoleStrings[i];
			}
		}
		str = str + "}";
		return str;
	}


	/**
	*	Returns a string containing the database string representing the roles.
	*	The roles constant in the USER_INFORMATION table is a field that has
	*	4 characters, corresponding to each of the 4 roles.  A 'Y' in a character
	*	means that the user has that role.
	*
	*	@return The db representation of the set of roles.
	*/
	public String toDbString() {
		// Inverse of Roles(String): roles 0 and 2 give "Y.Y.", which the constructor reads back to
		// the same set.
		StringBuffer strbuf = new StringBuffer();

		for (int i=0; i<MAX_ROLES; i++) {
			if (hasRole(i)) {
				strbuf.append('Y');
			}
			else {
				strbuf.append('.');
			}
		}
		return strbuf.toString();
	}


	/**
	*	Returns a string containing the database string representing the roles.
	*	The roles constant in the USER_INFORMATION table is a field that has
	*	4 characters, corresponding to each of the 4 roles.  A 'Y' in a character
	*	means that the user has that role.
	*
	*	@param m_roles role ids as decimal strings; null or empty entries are skipped.
	*
	*	@return The db representation of the set of roles.
	*/
	public static String toDbString(String[] m_roles) {
		// The result is always MAX_ROLES characters, one per role id in order. For example, {"2",
		// "0", ""} gives "Y.Y.".
		StringBuffer strbuf = new StringBuffer(8);
		boolean hasRole;
		for (int i=0; i < MAX_ROLES; i++) {
			hasRole = false;
			for (int j=0; j < m_roles.length; j++) {
				if ((m_roles[j] != null) && (!m_roles[j].equals(""))) {
					// A non-numeric entry throws NumberFormatException. Numbers outside 0 to
					// MAX_ROLES-1 never match and are ignored, and duplicates add nothing.
					if (Integer.parseInt(m_roles[j]) == i) {
						strbuf.append('Y');
						hasRole = true;
						break;
					}
				}
			}
			if (!hasRole) {
				strbuf.append('.');
			}
		}
		return strbuf.toString();
	}



	/**
	*	Returns true if the set of roles includes that of the
	*	specified role.
	*
	*	@param roleid The roleid to check whether this set contains
	*				  True/false for whether the roleid is present.
	*/
	public boolean hasRole(int roleid) {
		if (roleid < 0 || roleid >= MAX_ROLES) {
			return false;
		}

		return m_Roles[roleid];
	}


	/**
	*	Returns true if the set of roles includes that of the
	*	specified role, or any role with a lower roleid (a stronger role).
	*
	*	@param roleid The roleid to check whether this set is equivalent
	*				   or stronger than True/false for whether the roleid is
	*				   present.
	*/
	public boolean hasAtLeastRole(int roleid) {
		// Checks every role from 0 up to roleid. A user who is only Clerk fails
		// hasAtLeastRole(ROLEID_SUPERVISOR), while a Merchant Admin passes it.
		boolean result;
		int i;
		
		result = false;

		if (roleid < 0 || roleid >= MAX_ROLES) {
			return result;
		}

		for (i=0; i<=roleid; i++) {
			if (hasRole(i)) {
				result = true;
			}
		}

		return result;
	}



	/**
	*	Sets the role for the given user.
	*
	*	@param roleid The roleid to set in the set of roles, one of the
	*					ROLEID_... constants.
	*	@param hasRole true if the user should have the role, or false if
	*					they want to remove them..
	*/
	public void setRole(int roleid, boolean hasRole) {
		if (roleid < 0 || roleid >= MAX_ROLES) {
			return;
		}

		m_Roles[roleid] = hasRole;
	}


	/**
	*	@return true if the user has any role that is merchant-specific,
	*		such as admin, supervisor, clerk, or false otherwise.
	*/
	public boolean hasAnyMerchantSpecificRole() {
		// Payment Server Admin is left out on purpose, since that role is not tied to merchants.
		if (m_Roles[ROLEID_MERCHANT_ADMIN] ||
			m_Roles[ROLEID_SUPERVISOR]     ||
			m_Roles[ROLEID_CLERK]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	*  @return true if the user has at least one role
	*/
	public boolean hasAnyRole() {
		for (int i=0; i<MAX_ROLES; i++) {
			if (m_Roles[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	*	Determines if the role is allowed to perform that operation on
	*	that SECI, and if so, whether they are only allowed to
	*	do so if the MERCHANTNUMBERs match.
	*
	*
	*	@param roleid One of the ROLEID_... constants.
	*	@param strUpperCasedOperation The upper-cased operation name.
	*
	*	@return Character representing the permission
	*
	*	@throws EasyAbort if given an operation it can't recognize.
	*/
	public static char isRoleAuthorizedToPerformOperation(int roleid,
										        String strUpperCasedOperation)
										        throws EasyAbort {
		int index;

		// The lookup is case-sensitive, so a name that is not upper-cased is treated as
		// unrecognized.
		Object obj = htOperationToIndex.get(strUpperCasedOperation);
		if (obj == null) {
			if (Trace.isAnyoneTracing()) {
				Trace.traceErrorOccurred("MPF",
				"Unrecognized operation to perform access control check on.");
			}
			throw new EasyAbort((short) 10,
							(short) 3);
		}

		index = ((Integer) obj).intValue();

		// Returns one of the PERMISSION_ characters, and the caller must apply its conditions.
		// MODIFYMERCHANT is index 16, so Merchant Admin gets 'M' there; QUERYUSERS is index 31,
		// which gives 'm' for Merchant Admin and 'u' for Supervisor.
		return RoleDefinitions[roleid].charAt(index);
	}




}
