// Stand-in for the mobile ads initialiser: an ad service is not rebuilt here, so initialising does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty in this stub, unlike the real SDK, which starts its ad service here.
     */
    public static void initialize(Context context, String appId) {
    }
}
