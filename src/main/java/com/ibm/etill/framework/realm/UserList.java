/*
 * Holds the user names from a realm search together with a separate total-match count, which may
 * differ from the number of names held. The Vector passed in is stored as given, not copied.
 */
package com.ibm.etill.framework.realm;

import java.util.Enumeration;
import java.util.Vector;

public class UserList
{
	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	}

	private Vector userNames;
	
	private int totalMatches;
	
	public UserList(Vector userNames, int totalMatches)
	{
		this.userNames = userNames;
		this.totalMatches = totalMatches;
	}
	
	public int getMatchCount()
	{
		return totalMatches;
	}
	
	public int size()
	{
		return userNames.size();
	}
	
	public Enumeration elements()
	{
		return userNames.elements();
	}
	
	public Vector getUserNames()
	{
		return userNames;
	}
	
	/**
	 * Casts to String, so the Vector must hold only strings.
	 */
	public String elementAt(int i)
	{
		return (String)userNames.elementAt(i);
	}
}
