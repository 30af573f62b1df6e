/*
 * Declares an empty CodeScanActivity class with no members.
 */
package com.ci123.babyweekend;

public class CodeScanActivity {}
