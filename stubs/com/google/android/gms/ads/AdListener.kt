// Stand-in for the Google Mobile Ads SDK's ad listener (see MobileAds.kt beside it).
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}
