/*
 * Keeps start times in a Hashtable under the integer key, so each key measures one interval at a
 * time.
 */
package com.ibm.etill.framework.log;

import java.util.Hashtable;

/**
 * Performance timers under integer keys (see Monitor): timerRun starts one, timerStop ends it and
 * traces the elapsed time.
 */
public class MonitorTimer {

  /** key (Integer) -> long[] { measurement type, start time in ms } */
  private Hashtable timers = new Hashtable();

  public MonitorTimer() {
  }

  /** Starts the timer of the key for the given measurement type. */
  public void timerRun(int measurementType, int key) {
    // A second timerRun with the same key replaces the first start.
    timers.put(new Integer(key), new long[] { measurementType, System.currentTimeMillis() });
  }

  /** Stops the timer of the key; an unknown key is ignored. */
  public void timerStop(int key) {
    // remove makes a second timerStop for the same key a no-op.
    long[] timer = (long[]) timers.remove(new Integer(key));
    if (timer != null && Trace.isAnyoneTracing()) {
      Trace.tracePerformance("MPF", "measurement " + timer[0] + ", key " + key + ": "
          + (System.currentTimeMillis() - timer[1]) + " ms");
    }
  }
}
