/*
 * Empty placeholder class with no fields or behavior.
 */
package com.ci123.babyweekend.overrideview;

public class MyWalkRouteOverlay {}
