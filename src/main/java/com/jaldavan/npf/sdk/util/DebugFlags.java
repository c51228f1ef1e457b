/*
 * Holds a single global, mutable debug switch that starts off false.
 */
package com.jaldavan.npf.sdk.util;

public class DebugFlags {
    public static boolean enabled = false;
}
