// Stand-in for the Google Mobile Ads SDK's banner (see MobileAds.kt beside it): a View that layouts
// hold, which stays empty since no ad server fills it.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
