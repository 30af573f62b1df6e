/*
 * An empty class with no fields or methods.
 */
package com.ci123.babyweekend.overrideview;

public class MyBusRouteOverlay {
}
