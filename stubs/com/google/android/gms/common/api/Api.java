/*
 * Stand-in for Google Play services (see README, stubs/): names an API that a client is built
 * with. Every API of the stand-in is served in this process, so it carries nothing.
 */
package com.google.android.gms.common.api;

public class Api {
}
