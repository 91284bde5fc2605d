package com.ibm.etill.framework.log;

/**
 * This class starts and stops performance timers using MonitorTimer.
 */
public class Monitor extends MonitorTimer {

  private static final String COPYRIGHT = com.ibm.etill.framework.log.Copyright.IBM_long;

  /**
   * The performance metric that measurements are being taken of.
   */
  public int measurementType;

  /**
   * Whether a timer has been started and not yet finished
   */
  public boolean start = false;

  /**
   * The counter for setting up the keys
   */
  public int counter = 0;

  /**
   * Stops the performance timer identified by the key.
   * @param mType the measurement type (not used)
   * @param key the key returned by startPerformanceTimer
   */
  public void finishPerformanceTimer(int mType, int key) {

    // The start flag is a single field, not one per key, so with overlapping timers it reflects
    // only the most recent start or finish.
    start = false;
    timerStop(key);
  }

  /**
   * Starts a performance timer under a new key taken from the counter.
   * @param mType The user-defined code indicating the measurement for which
   *            the timer is being taken.
   * @param key ignored; replaced by the new key
   * @return the key of the started timer
   */
  public int startPerformanceTimer(int mType, int key) {

    start = true;
    counter++;
    // The key argument is discarded. Keys come from the counter and start at 1 for the first call.
    key = counter;
    // The timer is registered under the new key, so finishPerformanceTimer must be called with the
    // value this method returns.
    timerRun(mType, counter);
    return key;

  }

}
