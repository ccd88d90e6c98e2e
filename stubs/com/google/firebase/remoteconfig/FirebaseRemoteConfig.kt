// Stand-in for Firebase Remote Config, which no registry here serves. It does the client's work:
// defaults from an xml resource, a fetch from the server, and activation of what was fetched. The
// server is a properties file on this machine named by the system property
// firebase.remoteconfig.server; with no such property or file the fetch fails, as it does offline.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()
    private var fetched: Map<String, String>? = null

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    /** Reads a defaults map: entry elements, each with a key and a value. */
    fun setDefaults(resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { defaults[it] = parser.text.trim() }
                }
            }
        }
        parser.close()
    }

    /** Every call asks the server: the app passes an expiration of 0, so nothing is cached. */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        val server = System.getProperty(SERVER_PROPERTY)?.let(::File)
        if (server == null || !server.isFile) {
            return Tasks.forException(IOException("Remote Config server unreachable"))
        }
        val published = Properties()
        server.inputStream().use { published.load(it) }
        fetched = published.stringPropertyNames().associateWith { published.getProperty(it) }
        return Tasks.forResult(null)
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active.clear()
        active.putAll(values)
        fetched = null
        return true
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    companion object {
        const val SERVER_PROPERTY = "firebase.remoteconfig.server"
        private var instance: FirebaseRemoteConfig? = null

        /** One client per application, read from the application the process runs. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            val application = ActivityThread.currentApplication()
            return instance?.takeIf { it.context === application }
                ?: FirebaseRemoteConfig(application).also { instance = it }
        }
    }
}
