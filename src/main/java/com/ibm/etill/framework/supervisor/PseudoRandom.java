package com.ibm.etill.framework.supervisor;

import java.util.Random;

/**
 * This class gets random numbers for the Framework. All random numbers
 * should be obtained through this class.
 */
public class PseudoRandom
{
    private static final String COPYRIGHT = " Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Lazy setup. Every access happens inside a synchronized static method, so the flag and
     * generator are guarded by the class lock.
     */
    private static boolean initialized = false;
    private static Random rand = null;

    /** A uniform distribution.
     * The general formula is: obtain a random number between 0 and 1 (both
     * excluded). Let's name the random number obtained 'random'. Then the final
     * random number is random * (max - min) + min
     * 
     * @param min The minimum number obtainable.
     * @param max The maximum number obtainable.
     * @return A synthetically uniformly distributed random number.
     */
    static public synchronized float getUniformFloat(float min, float max)
    {
        if (!initialized)
        {
            initialize();
        }
        float retVal = 0;
        // nextFloat gives values in [0,1), so the loop redraws 0 to keep the result above min. For
        // example, min 2, max 4 and a draw of 0.25 give 2.5.
        while (retVal == 0 || retVal == 1)
        {
            retVal = rand.nextFloat(); // a number between 0 and 1 (first is inclusive, last is not)
        }
        retVal = retVal * (max - min) + min;
        return retVal;
    }

    /** A uniform distribution
     * The general formula is: obtain a random number between 0 and 1. NOTE: 1 IS
     * NOT INCLUDED. Let's name this number 'random'. then the final random number is
     * floor(random * (max -min + 1)) + min
     * 
     * @param min The minimum number obtainable
     * @param max The maximum number obtainable
     * 
     * @return A sythetically uniformly distributed random number.
     */
    static public synchronized int getUniformInt(int min, int max)
    {
        if (!initialized)
        {
            initialize();
        }
        int retVal = 0;

        double randDouble = 0;
        randDouble = rand.nextDouble(); // number between 0 (inclusive) and 1 (exclusive)

        // The range holds max - min + 1 values. For example, min 1, max 6 and a draw of 0.999 give
        // floor(5.994) + 1 = 6.
        retVal = (int) Math.floor(randDouble * ((max - min) + 1)) + min;
        // Due to floating point precision limitations, the preceding formula
        // may in rare cases return a number that is too high, so clamp it.
        if (retVal > max)
        {
            retVal = max;
        }

        return retVal;
    }

    // some startup code
    static private void initialize()
    {
        rand = new Random();
        // The seed is the current time in milliseconds.
        rand.setSeed(System.currentTimeMillis());
        initialized = true;
    }
}
