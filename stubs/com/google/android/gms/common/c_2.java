// Stand-in for Play services common: the "Play services not available" exception.
package com.google.android.gms.common;

/**
 * Holds no error code, unlike the Play services exception, which carries one.
 */
public class c_2 extends Exception {
}
