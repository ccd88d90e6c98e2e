// Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig.kt beside it).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        /** The stand-in never throttles fetches, which is all that developer mode changes. */
        fun setDeveloperModeEnabled(enabled: Boolean) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
