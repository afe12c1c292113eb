/*
 * Stand-in for Google Play services (see README, stubs/): the answer to a request that the
 * stand-in has carried out.
 */
package com.google.android.gms.common.api;

public class Status {
}
