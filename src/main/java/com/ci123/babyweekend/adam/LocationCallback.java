/*
 * Single callback with no arguments, called to signal that locating has finished.
 */
package com.ci123.babyweekend.adam;

public interface LocationCallback {
  public void locFinish();
}
