// Stand-in for the Google Mobile Ads SDK's ad request (see MobileAds.kt beside it).
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
