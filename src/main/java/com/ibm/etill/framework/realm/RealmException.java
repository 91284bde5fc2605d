/*
 * Checked exception for realm operations; it declares no constructors, so only the no-argument
 * form can be used.
 */
package com.ibm.etill.framework.realm;

public class RealmException
	extends Exception
{
	private static String Copyright()
	{
		return " Licensed Materials - Property of IBM (c) Copyright IBM Corporation 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	}
}
