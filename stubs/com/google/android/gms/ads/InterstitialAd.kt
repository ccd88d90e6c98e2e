// Stand-in for the Google Mobile Ads SDK's interstitial (see MobileAds.kt beside it). With no ad
// server a load is never filled: the failure reaches the listener later on the main thread, as the
// SDK reports it offline, so a listener set just after loadAd still hears it.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    /** Nothing was loaded, so there is nothing to show. */
    fun show() {}
}
