/*
 * Abstract base for a user's admin object, holding the user name, the role string and the merchant
 * numbers the roles apply to. Its start and stop hooks are empty, and toString prints the name,
 * the roles and the merchant list.
 */
package com.ibm.etill.framework.admin;

import java.util.Vector;

/**
 * Admin state of one user's access rights: roles and the merchants they apply to. Users are
 * read from the database when needed, not kept in a cache, and are neither started nor stopped.
 */
public abstract class UserAdmin extends AdminObject
{
    /** The user id in its database form */
    protected String userName = null;
    /** Merchant numbers (String) the rights apply to; never null */
    protected Vector merchantNumbers = new Vector();
    /** Roles in the database form of Roles.toDbString, e.g. "Y..." */
    protected String roles = null;

    protected UserAdmin(Boolean enabled)
    {
        super(enabled);
    }

    public Vector getMerchantNumbers()
    {
        // Returns the live Vector, not a copy, so a caller's changes alter this object.
        return merchantNumbers;
    }

    public String getRoles()
    {
        return roles;
    }

    public void startObject()
    {
    }

    public void stopObject()
    {
    }

    public String toString()
    {
        String lineSeparator = System.getProperty("line.separator");
        return new StringBuffer("USERNAME = ").append(userName).append(lineSeparator).append
            ("ROLES = ").append(roles).append(lineSeparator).append
            ("MERCHANTNUMBERS = ").append(merchantNumbers).append(lineSeparator).toString();
    }
}
