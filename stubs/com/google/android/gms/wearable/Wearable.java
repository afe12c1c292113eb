/*
 * Stand-in for Google Play services (see README, stubs/): the wearable data layer. Phone app and
 * watch app run in one process here, so its one DataApi is what joins them.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
}
