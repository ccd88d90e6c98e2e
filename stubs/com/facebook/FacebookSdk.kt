// Stand-in for the Facebook SDK, whose dependencies no registry here serves in full (and which
// needs a Facebook app id the project does not hold). Its analytics service is not rebuilt.
package com.facebook

import android.content.Context

object FacebookSdk {
    fun sdkInitialize(context: Context) {}
}
