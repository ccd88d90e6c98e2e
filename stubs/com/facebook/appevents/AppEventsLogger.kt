// Stand-in for the Facebook SDK's app-event logger (see ../FacebookSdk.kt): no analytics service.
package com.facebook.appevents

import android.app.Application

object AppEventsLogger {
    fun activateApp(application: Application?) {}
}
