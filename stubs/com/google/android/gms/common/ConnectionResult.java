/*
 * Stand-in for Google Play services (see README, stubs/): the result a failed connection hands
 * on. A connection here never fails, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
