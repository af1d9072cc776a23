// Stand-in for Play services common: the "Play services need repair" exception.
package com.google.android.gms.common;

/**
 * Carries no connection status code or repair Intent, unlike the Play services exception.
 */
public class d_2 extends Exception {
}
