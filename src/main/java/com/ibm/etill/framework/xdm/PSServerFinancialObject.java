package com.ibm.etill.framework.xdm;

import com.ibm.etill.framework.cassette.query.CassetteExtensionObject;
import com.ibm.etill.framework.cassette.query.CassetteObject;
import com.ibm.etill.framework.log.ETillCassetteException;
import com.ibm.etill.framework.log.Trace;
import com.ibm.etill.xml.parser.TXElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The PSServerOrder, PSServerPayment and PSServerCredit classes inherit from this class.
 * This class maintains the references to the cassette objects associated with
 * the financial object and adds them to its XML representation.
 */
public abstract class PSServerFinancialObject extends PSServerObject
{

///////////////////////////////////////////////////////////////////////////
// PRIVATE DATA

   private CassetteExtensionObject cassetteExtension = null;
   
   /**
    * Both toXml and getApproximateXDMSize walk this list in insertion order.
    */
   private Vector cassetteObjects = new Vector();

/**
 * Save off a reference to the CassetteExtensionObject associated with
 * this element.  Only one extension object may be set.
 *
 * @param extension is the CassetteExtensionObject associated with this element.
 */
   public void setCassetteExtensionObject(CassetteExtensionObject extension)
   {
      // A second call always throws ETillCassetteException, even with the same object. A null
      // passed first leaves the slot open for a later set.
      if (cassetteExtension != null)
         throw new ETillCassetteException();
      cassetteExtension = extension;
   }

/**
 * Save off a reference to a CassetteObject associated with
 * this element.
 *
 * @param object is the cassette object associated with this element
 */
   public void addCassetteObject(CassetteObject object)
   {
      // Objects are kept in insertion order, and duplicates are not checked. Adding the same
      // object twice emits its XML twice and counts its size twice.
      cassetteObjects.addElement(object);
   }

/**
 * Appends the XML of the cassette extension and cassette objects contained
 * in this object to the given element.
 *
 * @param xml the XML element to append to
 */
   protected void toXml(TXElement xml)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry("MPF", "PSServerFinancialObject.toXml");

      // The extension, when set, is appended before any cassette object, so it comes first among
      // these children.
      if (cassetteExtension != null)
      {
         xml.appendChild(cassetteExtension.toXml());
      }

      Enumeration objects = cassetteObjects.elements();
      while (objects.hasMoreElements())
      {
         CassetteObject cassetteObject = (CassetteObject)objects.nextElement();
         xml.appendChild(cassetteObject.toXml());
      }

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit("MPF", "PSServerFinancialObject.toXml");
   }

   /**
    * Returns approximate byte size of this object when converted to XDM.
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * The PSServerFinancialObject implementation of this method sums up the estimate for this
    * object and the estimates for the cassette objects contained in it.
    * @return approximate byte size of this object when converted to XDM
    */
   public int getApproximateXDMSize()
   {
      // Total = subclass estimate + extension estimate + each cassette object's estimate. For
      // example, an order (385) with one cassette object estimating 50 and no extension gives 435.
      int size = 0;

      // get value for all the data in this object, as given by the subclass
      size += getApproximateXDMObjectSize();

      // add the size of all the objects in this object

      if (cassetteExtension != null)
      {
         size += cassetteExtension.getApproximateXDMSize();
      }

      for (Enumeration cassetteObjectsEnum = cassetteObjects.elements(); cassetteObjectsEnum.hasMoreElements();)
      {
         CassetteObject cassetteObject =  (CassetteObject) cassetteObjectsEnum.nextElement();
         size += cassetteObject.getApproximateXDMSize();
      }

      return size;
   }

   /**
    * Returns approximate byte size of this object excluding those of the contained
    * objects when converted to XDM.
    *
    * Reasonable ball park estimates should achieve inexact but still interesting results.
    *
    * @return approximate byte size of this object excluding those of the contained
    * objects when converted to XDM.
    */
   protected abstract int getApproximateXDMObjectSize();
}
