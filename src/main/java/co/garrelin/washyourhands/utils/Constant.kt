package co.garrelin.washyourhands.utils

/**
 * Key names looked up in Remote Config for the version code and force-update flag.
 */
object Constant {

    // Keys for Remote Config
    const val REMOTE_CONFIG_KEY_VERSION_CODE = "android_version_code"
    const val REMOTE_CONFIG_KEY_FORCE_UPDATE = "android_force_update"



}
