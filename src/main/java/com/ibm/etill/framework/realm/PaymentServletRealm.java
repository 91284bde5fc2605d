/*
 * Abstract base for realms that authenticate payment servlet requests. Subclasses supply setup,
 * user search, credential checking and extraction of the authenticated user. The base class adds
 * helpers that read credentials from the PMAUTHOBJECT parameter or from a Basic Authorization
 * header, and it traces through a realm name that defaults to the concrete class name.
 */
package com.ibm.etill.framework.realm;

import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.framework.xdm.Base64utils;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public abstract class PaymentServletRealm
{
	private static final String COPYRIGHT = " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Selectors for getFromHTTPAuthorizationString; any value other than PASSWORD returns the user
	 * ID.
	 */
	protected static final int PASSWORD = 0;
	protected static final int USERID = 1;
	
	public abstract void init(Properties properties) 
			throws RealmException;
	
	public abstract UserList getUserNames(String pattern)
			throws RealmException;
	
	public abstract boolean isUserInRealm(String user, String password)
			throws RealmException;
	
	public abstract String getAuthenticatedUser(HttpServletRequest request)
			throws RealmException;
	
	public String getRealmName()
	{
		return this.getClass().getName();
	}
	
	public boolean isCaseSensitiveRealm()
	{
		// Subclasses may override this to report a realm that ignores case.
		return true;
	}
	
	/**
	 * Get the authorization string from the PMAUTHOBJECT request parameter.
	 * If the PMAUTHOBJECT parameter has not been set, then null is 
	 * returned.
	 * 
	 * @param request The http servlet request.
	 * 
	 * @return The authorization string.
	 */
	protected String getPMAuthenticationString(HttpServletRequest request)
	{
		String id;
		String[] values = request.getParameterValues("PMAUTHOBJECT"); 
		
		// When the parameter is repeated, only its first value is used.
		if (values != null)
			id = values[0];
		else
			id = null;
		
		return id;
	}
	
	private static String ISO8859_1 = "ISO8859_1";
	private static String UTF8 = "UTF8";
	/**
	 * Get the string from the Authorization header as built-in Basic 
	 * authentication. The string returned is decoded to look for 
	 * username:password.
	 * 
	 * @param request
	 */
	protected String getFromHTTPAuthorizationString(HttpServletRequest request, int type)
	{
		String password = null;
		String userid = null;
		
		try
		{
			String authorizationString = request.getHeader("Authorization");
			// The scheme is matched without regard to case, and substring(6) removes the six
			// characters "Basic ".
			if (authorizationString != null && authorizationString.toUpperCase().startsWith("BASIC "))
			{
				String userpassEncoded = authorizationString.substring(6);
				
				// The Base64 text is taken as ISO8859_1 bytes, and the decoded bytes are read as
				// UTF8.
				byte[] decodedBytes = Base64utils.base64decode(userpassEncoded.getBytes(ISO8859_1));
				String decoded = new String(decodedBytes, UTF8);
				
				// The split is at the first colon, so "ann:pa:ss" gives user "ann" and password
				// "pa:ss", and "ann:" gives an empty password. Without a colon, both values stay
				// null.
				int pos = decoded.indexOf(':');
				if (pos != -1)
				{
					userid = decoded.substring(0, pos);
					password = (pos == decoded.length() - 1) ? "" : decoded.substring(pos+1);			 
				}
			}		
		}
		catch (UnsupportedEncodingException e) {}
		
		return (type == PASSWORD) ? password : userid;		
	}

	
	protected boolean isTracing()
	{
		return Trace.isAnyoneTracing();
	}
	
	
	protected void trace(String traceString)
	{
		Trace.traceRealm("MPF", this.getRealmName() + ": " + traceString);
	}

}
