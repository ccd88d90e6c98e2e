// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves. There is no ad
// server: initialising succeeds at once and no ad request is ever filled.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
