package co.garrelin.washyourhands

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import co.garrelin.washyourhands.utils.ClientPreferences
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class App : Application() {
    /**
     * AlarmReceiver builds its notifications with this same literal, so the two must stay equal or
     * notifications go to a channel that was never created.
     */
    val channelId = "WashYourHand"
    override fun onCreate() {
        super.onCreate()
        // Runs first so the channel exists before any receiver posts to it; creating a channel
        // that already exists again changes nothing.
        createNotificationChannels()
        // The companion lateinit properties are set only here; reading them before App.onCreate
        // throws UninitializedPropertyAccessException.
        clientPreferences = ClientPreferences(applicationContext)
        //region preparation for firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        //endregion
        initFirebaseRemoteConfig()
        //region Facebook analytics to track app on facebook analytics
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        //endregion
    }

    // crate notification
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel1 = NotificationChannel(
                channelId,
                "Channel 1",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel1.description = "This is Channel 1"

            val manager =
                getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel1)
        }
    }

    private fun initFirebaseRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings: FirebaseRemoteConfigSettings =
            FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        remoteConfig.setConfigSettings(configSettings)
        // below code take value from /res/xml/remote_config_defaults
        remoteConfig.setDefaults(R.xml.remote_config_defaults) //default values are lower priority than fetched values
        // A cache expiration of 0 asks the server every start. Fetched values apply only after
        // activateFetched, so on failure the xml defaults stay.
        remoteConfig.fetch(0) //will not be cached
            .addOnSuccessListener { remoteConfig.activateFetched() }
    }

    companion object {
        lateinit var clientPreferences: ClientPreferences //to access sharePreferences in any activity
        lateinit var remoteConfig: FirebaseRemoteConfig //firebase remote config is a object that my project can access to get data back from firebase instructions
        lateinit var firebaseAnalytics: FirebaseAnalytics //firebase tracking
    }
}
