/*
 * Opens a private preferences file at construction and wraps it with typed getters that fall back
 * to defaults when a key is missing. Objects are stored as JSON via a shared Gson instance. The
 * boolean, float, int and long writers use commit, which writes synchronously and returns whether
 * it succeeded. The string and object writers use apply, which writes in the background and
 * returns nothing.
 */
package co.garrelin.washyourhands.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

// storage for easy using of Shared Preferences
abstract class PreferencesManager(targetContext: Context) {

    private val EMPTY_STRING: String = ""

    var targetPreferences: SharedPreferences
    /**
     * The private setter stops subclasses and callers from changing the name after the file has
     * been opened.
     */
    var preferenceName = "washYourHands"
    private set
    val gson: Gson

    /**
     * Must come after preferenceName, because initialisers run in declaration order and the file
     * name is read here.
     */
    init {
        this.gson = Gson()
        this.targetPreferences = targetContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    fun clearKey(key: String) {

        // Writing a null string through an editor removes the key.
        if (targetPreferences.contains(key)) {
            putString(key, null)
        }
    }

    @JvmOverloads
    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return targetPreferences.getBoolean(key, defaultValue)
    }

    fun getFloat(key: String): Float {
        return targetPreferences.getFloat(key, 0f)
    }

    @JvmOverloads
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return targetPreferences.getInt(key, defaultValue)
    }

    fun getLong(key: String): Long {
        return targetPreferences.getLong(key, 0)
    }

    @JvmOverloads
    fun <T> getObject(key: String, targetType: Class<T>, defaultValue: T? = null): T? {

        if (targetPreferences.contains(key)) {
            val stringObj = targetPreferences.getString(key, "")
            if (stringObj != "") {
                return gson.fromJson(stringObj, targetType)
            }
        }

        return defaultValue
    }

    @JvmOverloads
    fun getString(key: String, defaultValue: String = EMPTY_STRING): String? {
        return targetPreferences.getString(key, defaultValue)
    }


    fun putBoolean(key: String, value: Boolean): Boolean {

        val editor = targetPreferences.edit()
        editor.putBoolean(key, value)
        return editor.commit()
    }

    fun putFloat(key: String, targetValue: Float): Boolean {
        return targetPreferences.edit().putFloat(key, targetValue).commit()
    }

    fun putInt(key: String, targetValue: Int): Boolean {
        return targetPreferences.edit().putInt(key, targetValue).commit()
    }

    fun putLong(key: String, targetValue: Long): Boolean {
        return targetPreferences.edit().putLong(key, targetValue).commit()
    }

    fun putObject(key: String, targetObject: Any?) {
        putString(key, gson.toJson(targetObject))
    }

    /**
     * Pairs keys and values by index and writes them in one editor, so values must have at least
     * as many entries as keys.
     */
    fun putString(keys: Array<String>, values: Array<String>) {

        val editor = targetPreferences.edit()

        var counter = 0
        for (key in keys) {

            editor.putString(key, values[counter])
            counter++
        }

        editor.apply()
    }

    fun putString(key: String, value: String?) {

        val editor = targetPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
