package com.ibm.etill.framework.payserverapi;

/**
 * This class represents a user's id, and which merchant
 * ids & roles (if any) a user has.
 */
public class UserInfo
{
  public String m_User = null;

  private static String Copyright() {
    return " Licensed Materials - " +
           "Property of Acme Widgets " +
           "(c) Copyright Acme Widgets " +
           "1997, 2001.  " +
           "All Rights Reserved.   " +
           "US Government Users Restricted Rights " +
           "- Use, duplication or " +
           " disclosure restricted by GSA ADP Schedule " +
           "Contract with Acme Widgets.";
  }

  // array of validated merchantnumber strings
  public String[] m_MerchantNumbers = null;

  public Roles m_Roles = null;
  public boolean m_Enabled;

  /**
  * Standard constructor.
  *
  * @param user the user
  * @param merchantNumbers array of valid merchantnumbers the user has
  * @param roles a set of roles that the user belongs to.  If null is
  *             specified, an empty set of roles is constructed.
  * @param enabled whether or not the user is currently enabled to
  *               use the system.
  */
  public UserInfo(String user, String[] merchantNumbers, Roles roles, boolean enabled) {
    m_User = user;
    // The array is kept as given and may be null; changes the caller makes to it show here.
    m_MerchantNumbers = merchantNumbers;
    if (roles == null) {
      m_Roles = new Roles();
    } else {
      // The Roles object is stored, not copied, so later setRole calls on it change this user too.
      m_Roles = roles;
    }
    m_Enabled = enabled;
  }

  /**
  * Standard constructor.
  *
  * @param user the user
  * @param merchantNumbers array of valid merchantnumbers the user has
  * @param roles a set of roles that the user belongs to.  If null is
  *             specified, an empty set of roles is constructed.
  * @param enabled whether or not the user is currently enabled to
  *               use the system.
  */
  public UserInfo(String user, String[] merchantNumbers, String roles, boolean enabled) {
    m_User = user;
    m_MerchantNumbers = merchantNumbers;
    // A null or short string gives a user with fewer or no roles instead of an error.
    m_Roles = new Roles(roles);
    m_Enabled = enabled;
  }

  /**
  *  Sets the role of the user.
  *  @param roles bunch-o-4-characters, each Y or . indicating if the user
  *               is in a role or not.
  */
  public void setUserRoles( String roles ) {
    // Replaces the whole set, so a Roles object shared earlier is no longer affected.
    m_Roles = new Roles(roles);
  }

  /**
  *  Sets the status of the user (enabled or disabled).
  *  @param enabled 1 for enabled, else disabled.
  */
  public void setUserStatus( String enabled ) {
    // Only the value 1 enables. "0" or "2" disables, and null or non-numeric text throws
    // NumberFormatException, leaving the status unchanged.
    m_Enabled = Integer.parseInt(enabled) == 1;
  }

  /**
  * Sets the merchants in the user's authorization set.
  *
  * @param value the list of merchantnumbers the user
  *              is allowed to access.
  */
  public void setMerchantNumbers( String[] value ) {
    m_MerchantNumbers = value;
  }

  /**
  * Returns whether user is enabled or not.
  * @return userstatus value of user, true indicating enabled.
  */
  public boolean getEnabled() {
    return m_Enabled;
  }

  /**
  * Returns the user's name.
  *
  * @return the user.
  */
  public String getUserName() {
    return m_User;
  }

}
