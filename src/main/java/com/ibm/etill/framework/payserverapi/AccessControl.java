/*
 * Decides whether a caller may run a command by walking the caller's roles through Roles and
 * returning at the first grant; any refusal is an EasyAbort with codes (13, 0). A grant can depend
 * on the command's keywords, and a merchant-limited command rewrites MERCHANTNUMBER in the
 * caller's table, so the table should be read only after checkAccess returns. getUserInfo builds
 * the UserInfo that is checked from the stored user rights.
 */
package com.ibm.etill.framework.payserverapi;

import com.ibm.etill.framework.admin.FrameworkUserAdmin;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The role check the servlet makes before a command runs: the caller's rights come from the
 * user permission tables, the meaning of each permission from Roles.
 */
public final class AccessControl
{
    /** Return codes of a refused command: (13, 0) */
    public static final short RC_NOT_AUTHORIZED = 13;
    public static final short RC_NOT_AUTHORIZED_SECONDARY = 0;

    /**
     * Only static members; no instance is made.
     */
    private AccessControl()
    {
    }

    /**
     * User ids are stored as the realm gives them.
     */
    public static String dbUseridToRealUserid(String dbUserid)
    {
        // Both mappings return their argument unchanged.
        return dbUserid;
    }

    public static String realUseridToDbUserid(String realUserid)
    {
        return realUserid;
    }

    /**
     * @return the caller's roles, merchants and status, or null when the user has no rights row
     */
    public static UserInfo getUserInfo(String realUser) throws ETillAbortOperation
    {
        FrameworkUserAdmin user = FrameworkUserAdmin.obtainObject(realUser);
        if (user == null)
            return null;
        // The merchant Vector is copied into an array for UserInfo.
        String[] merchants = new String[user.getMerchantNumbers().size()];
        user.getMerchantNumbers().copyInto(merchants);
        return new UserInfo(realUser, merchants, user.getRoles(), user.getEnabled());
    }

    /**
     * Refuses the command unless one of the caller's roles allows it (Roles: 'Y' always, 'M' for
     * the caller's merchants only, 'u' for the caller's own user only, 'a' when the caller holds
     * every right concerned (holdsRights), 'm' with the results limited to the caller's merchants). A query
     * allowed by 'M' or 'm' without MERCHANTNUMBER is limited to the caller's merchants by
     * setting that keyword. DELETE_USER is checked as SETUSERACCESSRIGHTS and MODIFYSYSPLEX as
     * MODIFYPAYSERVER.
     *
     * @param keywords keyword name to String[] values; may be changed as said above
     */
    public static void checkAccess(UserInfo caller, String command, Hashtable keywords) throws EasyAbort
    {
        // Mapped first, so for these two commands the role table is consulted only under
        // SETUSERACCESSRIGHTS and MODIFYPAYSERVER.
        String operation = command;
        if ("DELETE_USER".equals(command))
            operation = "SETUSERACCESSRIGHTS";
        else if ("MODIFYSYSPLEX".equals(command))
            operation = "MODIFYPAYSERVER";
        // A missing or disabled caller is refused before any role is looked at.
        if (caller == null || !caller.getEnabled())
            throw notAuthorized();
        Vector callerMerchants = new Vector();
        // A null merchant array counts as no merchants.
        for (int i = 0; caller.m_MerchantNumbers != null && i < caller.m_MerchantNumbers.length; i++)
            callerMerchants.addElement(caller.m_MerchantNumbers[i]);
        boolean limitToMerchants = false;
        for (int role = 0; role < Roles.MAX_ROLES; role++) {
            if (!caller.m_Roles.hasRole(role))
                continue;
            char permission = Roles.isRoleAuthorizedToPerformOperation(role, operation);
            if (permission == Roles.PERMISSION_YES)
                return;
            // Every named merchant must belong to the caller: with merchants {"1","2"}, "1,2" is
            // granted and "1;3" is not; a non-query without MERCHANTNUMBER gets nothing from this
            // role.
            if (permission == Roles.PERMISSION_YES_IF_MERCHANTS_MATCH) {
                Vector merchants = tokens(keywords, "MERCHANTNUMBER");
                if (merchants.isEmpty() && operation.startsWith("QUERY"))
                    limitToMerchants = true;
                else if (!merchants.isEmpty() && callerMerchants.containsAll(merchants))
                    return;
            }
            // Exact, case-sensitive match against the first USER value only.
            if (permission == Roles.PERMISSION_YES_IF_USERS_MATCH
                && caller.getUserName() != null && caller.getUserName().equals(value(keywords, "USER")))
                return;
            if (permission == Roles.PERMISSION_SPECIAL_SETUSERACCESSRIGHTS_AUTHCHECK
                && holdsRights(caller, callerMerchants, keywords))
                return;
            // Only marks the command for limiting; a later role may still grant it outright.
            if (permission == Roles.PERMISSION_SPECIAL_QUERYUSERS_MERCHANTADMIN_AUTHCHECK)
                limitToMerchants = true;
        }
        // Also refused when the caller holds no merchant to limit to.
        if (!limitToMerchants || callerMerchants.isEmpty())
            throw notAuthorized();
        // Replaces any MERCHANTNUMBER already given, so a command limited this way covers all of
        // the caller's merchants; the clone keeps the caller's array apart from the keyword table.
        keywords.put("MERCHANTNUMBER", caller.m_MerchantNumbers.clone());
    }

    /**
     * True when the caller holds every merchant named in MERCHANTNUMBERS and every merchant the
     * target USER has now, and has at least (Roles.hasAtLeastRole) every role named in ROLES and
     * every role the target has now.
     */
    private static boolean holdsRights(UserInfo caller, Vector callerMerchants, Hashtable keywords)
        throws EasyAbort
    {
        // tokens returns new Vectors, so the target's rights are added to local lists only.
        Vector merchants = tokens(keywords, "MERCHANTNUMBERS");
        Vector roleIds = tokens(keywords, "ROLES");
        String user = value(keywords, "USER");
        // Without USER, only the named merchants and roles are checked.
        if (user != null) {
            UserInfo target;
            try {
                target = getUserInfo(user);
            } catch (ETillAbortOperation e) {
                // A failed lookup keeps its return codes as an EasyAbort.
                throw new EasyAbort(e.getPrimaryRC(), e.getSecondaryRC());
            }
            // An unknown target adds nothing to check.
            if (target != null) {
                for (int i = 0; target.m_MerchantNumbers != null && i < target.m_MerchantNumbers.length; i++)
                    merchants.addElement(target.m_MerchantNumbers[i]);
                for (int role = 0; role < Roles.MAX_ROLES; role++)
                    if (target.m_Roles.hasRole(role))
                        roleIds.addElement(String.valueOf(role));
            }
        }
        for (int i = 0; i < roleIds.size(); i++) {
            try {
                // Role ids must be numbers; ROLES "2,x" makes the check fail.
                if (!caller.m_Roles.hasAtLeastRole(Integer.parseInt((String) roleIds.elementAt(i))))
                    return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // True for an empty list, so when no merchants are named or held by the target, only the
        // roles decide.
        return callerMerchants.containsAll(merchants);
    }

    private static String value(Hashtable keywords, String name)
    {
        // Values must be String[]; any other type fails the cast.
        String[] values = (String[]) keywords.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /**
     * The values of a keyword split at ';', ',' and blanks (the list forms of MERCHANTNUMBER,
     * MERCHANTNUMBERS and ROLES).
     */
    private static Vector tokens(Hashtable keywords, String name)
    {
        Vector result = new Vector();
        String[] values = (String[]) keywords.get(name);
        for (int i = 0; values != null && i < values.length; i++) {
            // A null value counts as empty; "1; 2,3" yields 1, 2 and 3.
            StringTokenizer st = new StringTokenizer(values[i] == null ? "" : values[i], ";, ");
            while (st.hasMoreTokens())
                result.addElement(st.nextToken());
        }
        return result;
    }

    private static EasyAbort notAuthorized()
    {
        return new EasyAbort(RC_NOT_AUTHORIZED, RC_NOT_AUTHORIZED_SECONDARY);
    }
}
