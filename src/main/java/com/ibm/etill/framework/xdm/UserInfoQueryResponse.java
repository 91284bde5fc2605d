/*
 * Keeps the user vector handed in by the caller and turns it into the collection element when
 * QueryResponse asks for getXMLCollection.
 */
package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Vector;

/**
 * Formats a QUERYUSERS result as a UserCollection.
 */
public class UserInfoQueryResponse extends QueryResponse
{
   private Vector users;

   public UserInfoQueryResponse(UserInfoQueryRequest request, Vector users)
      throws ETillAbortOperation
   {
      super(request);
      this.users = users;
   }

   protected TXElement getXMLCollection()
   {
      return PSServerUserInfo.toXMLUserInfoCollection(users.elements());
   }
}
