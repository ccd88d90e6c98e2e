/*
 * Gives typed access to app settings held in the shared preferences file. Flags read false when
 * never written. The active start and end times read 0 when unset. The interval list and the
 * selected interval are stored as Gson JSON strings under the companion keys.
 */
package co.garrelin.washyourhands.utils

import android.content.Context
import co.garrelin.washyourhands.enum_.TimeIntervalItem
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

// storage for objects in Shared Preferences
class ClientPreferences(context: Context) : PreferencesManager(context) {

    var isSetLists: Boolean
        get() = getBooleanValue("isSet")
        set(value) { putBoolean("isSet", value) }

    var isSetAlarm: Boolean
        get() = getBooleanValue("isSetAlarm")
        set(value) { putBoolean("isSetAlarm", value) }

    var isTutorialShowed: Boolean
        get() = getBooleanValue("isTutorialShowed")
        set(value) { putBoolean("isTutorialShowed", value) }

    var isFirstAlarmCompleted: Boolean
        get() = getBooleanValue("isFirstAlarmCompleted")
        set(value) { putBoolean("isFirstAlarmCompleted", value) }


    fun setActiveStartTime(value: Long) {
        putLong("activeStartTime",value)
    }

    /**
     * Returns 0, never null, when no time has been saved, because getLong falls back to 0.
     */
    fun getActiveStartTime(): Long? {
       return getLong("activeStartTime")
    }

    fun setActiveEndTime(value: Long) {
        putLong("activeEndTime",value)
    }

    fun getActiveEndTime(): Long? {
      return getLong("activeEndTime")
    }

    /**
     * Missing keys and empty strings both yield a new empty list. The TypeToken keeps the element
     * type, so Gson builds TimeIntervalItem objects and not generic maps.
     */
    var intervalItems: ArrayList<TimeIntervalItem>
        get() {
            if(targetPreferences.contains(INTERVAL_TIME_LIST)) {
                val type = object : TypeToken<ArrayList<TimeIntervalItem>>() {}.type
                val stringList = targetPreferences.getString(INTERVAL_TIME_LIST, "")
                if(stringList != "") {
                    return gson.fromJson<ArrayList<TimeIntervalItem>>(stringList,type)
                }
            }
            return ArrayList()
        }
        set(list) = putObject(INTERVAL_TIME_LIST, list)

    /**
     * Reads null when the key is absent. Setting null stores the JSON text null, which reads back
     * as null.
     */
    var selectedIntervalTime : TimeIntervalItem?
        get() = getObject(INTERVAL_TIME, TimeIntervalItem::class.java)
        set(timeIntervalItem) = putObject(INTERVAL_TIME, timeIntervalItem)



    /**
     * These key names must stay stable, or values saved earlier can no longer be read.
     */
    companion object {
        var INTERVAL_TIME_LIST = "intervalTimeList"
        var INTERVAL_TIME = "intervalTime"
    }
}
