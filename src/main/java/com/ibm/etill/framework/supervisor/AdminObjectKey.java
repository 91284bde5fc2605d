/*
 * GenericKey for administration objects, built from zero, one to four, or any number of strings.
 * Each constructor fills keys in argument order, so the same strings in a different order make a
 * different key, and then stores hashcodeValue. Entry and exit are traced under "MPF" only when
 * Trace.isAnyoneTracing() is true. getKeys hands back the stored vector itself.
 */
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.log.Trace;

import java.util.Vector;

public final class AdminObjectKey extends GenericKey
{

   static final long serialVersionUID = -7215009712759925210L;

   private static String Copyright()
   {
      return " Licensed Materials - Property of Acme (c) Copyright Acme 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Acme.";
   }

   /**
    * Default constructor for creating non-specific administration object key.
    */
   public AdminObjectKey()
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      // The no-argument form leaves keys null, so getKeys returns null for such a key.
      keys = null;
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Constructor used for creating single value administration object key.
    *
    * @param  parameter1	adminObject name
    */
   public AdminObjectKey(String parameter1)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      // Element order follows the argument order, and the hash is set only after the vector is
      // filled.
      keys = new Vector(1);
      keys.addElement(parameter1);
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Constructor used for creating two value administration object key.
    *
    * @param  parameter1	adminObject name
    * @param  parameter2	adminObject value
    */
   public AdminObjectKey(String parameter1, String parameter2)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      keys = new Vector(2);
      keys.addElement(parameter1);
      keys.addElement(parameter2);
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Constructor used for creating three value administration object key.
    *
    * @param  parameter1		adminObject name
    * @param  parameter2		adminObject value
    * @param  parameter3		adminObject value
    */
   public AdminObjectKey(
      String parameter1,
      String parameter2,
      String parameter3)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      keys = new Vector(3);
      keys.addElement(parameter1);
      keys.addElement(parameter2);
      keys.addElement(parameter3);
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Constructor used for creating four value administration object key.
    *
    * @param  parameter1		adminObject name
    * @param  parameter2		adminObject value
    * @param  parameter3		adminObject value
    * @param  parameter4		adminObject value
    */
   public AdminObjectKey(
      String parameter1,
      String parameter2,
      String parameter3,
      String parameter4)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      // Starts with capacity 3; the Vector grows by itself to hold the fourth element.
      keys = new Vector(3);
      keys.addElement(parameter1);
      keys.addElement(parameter2);
      keys.addElement(parameter3);
      keys.addElement(parameter4);
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Constructor used for creating administration object key from vector of keys.
    *
    * @param  newKeys		Vector containing variable number of key values
    */
   public AdminObjectKey(Vector newKeys)
   {
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.AdminObjectKey");

      // The caller's vector is stored as given. Later changes to it change this key's contents,
      // while hashcodeValue keeps the value worked out here.
      keys = newKeys;
      hashcodeValue = calculateHashCode();

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.AdminObjectKey");
   }

   /**
    * Returns the keys vector.
    * <p>
    *
    * @return     Vector containing variable number of key values
    */
   public Vector getKeys()
   {
      // Entry and exit are traced under the name AdminObjectKey.getOrderNumber.
      if (Trace.isAnyoneTracing())
         Trace.traceFunctionEntry(
            "MPF",
            "AdminObjectKey.getOrderNumber");

      if (Trace.isAnyoneTracing())
         Trace.traceFunctionExit(
            "MPF",
            "AdminObjectKey.getOrderNumber");
      // Returns the live vector, so a caller that changes it changes this key as well.
      return keys;
   }
} // *** End of AdminObjectKey Class ***
