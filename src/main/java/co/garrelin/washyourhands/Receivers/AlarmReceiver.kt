/*
 * Reacts to an alarm broadcast by checking whether the current time of day falls inside a window
 * carried in the intent's "start" and "end" long extras. If it does, it posts a notification that
 * opens CleaningActivity. onReceive reads the extras and the current millis. isAwake reduces all
 * three to HHmm integers through getDate and compares them. sendOnChannel then builds the
 * notification on the "WashYourHand" channel that App registers. Only the time of day of each
 * extra matters, since their dates are dropped.
 */
package co.garrelin.washyourhands.Receivers

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.cleaningPages.CleaningActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    private var notificationManager: NotificationManagerCompat? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("Mesaj", "Alarm Çalıştı!!")
        Log.d("Mesaj", intent?.getLongExtra("start", 0).toString())
        Log.d("Mesaj", intent?.getLongExtra("end", 0).toString())
        // A null intent leaves both values null, which makes isAwake return false. A missing extra
        // becomes 0, the epoch instant, read in the device's time zone.
        val startTime = intent?.getLongExtra("start", 0)
        val endTime = intent?.getLongExtra("end", 0)
        val calendar = Calendar.getInstance();
        val currentTime =
            calendar.getTime();
        val millis = currentTime.getTime()
        if (isAwake(startTime, endTime, millis)) {
            // Normal sound based
            Log.d("MESAJ:", "BAŞARILI: ÇALACAK!")
            val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // sendOnChannel builds a notification whose pending intent opens the cleaning activity
            if (context != null) sendOnChannel(context)
        } else {
            Log.d("MESAJ:", "BAŞARISIZ:  ÇALMAYACAK !")
        }
    }

    //create notification and ,open system
    private fun sendOnChannel(context: Context) {
        notificationManager = NotificationManagerCompat.from(context)
        //just to open an activity which we choose -> when notification clicked
        val contentIntent = PendingIntent.getActivity(
            context, 0,
            Intent(context, CleaningActivity::class.java), 0
        )
        val titleText = context.getString(R.string.text_clean_your_hands)
        val contentText = context.getString(R.string.text_protect_yourself)
        // The channel id must equal the one App registers, or on Android O and later the
        // notification is not shown.
        val notification = NotificationCompat.Builder(context, "WashYourHand")
            .setSmallIcon(R.drawable.ic_launcher_background)
            .setContentTitle(titleText)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setOngoing(false)
            .build()

        // The fixed id 1 means each alarm replaces the previous notification instead of stacking,
        // and setOnlyAlertOnce keeps a still-visible one from alerting again.
        notificationManager!!.notify(1, notification)
    }

    //convert Milliseconds in to "HH:mm" time
    private fun getDate(milliSeconds: Long?): String {
        val formatter = SimpleDateFormat("HH:mm")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds ?: 0
        return formatter.format(calendar.time)
    }

    // times are compared as HHmm numbers; a start later than the end wraps past midnight
    private fun isAwake(begin: Long?, end: Long?, now: Long?): Boolean {
        if (begin != null && end != null && now != null) {

            val startTime = getDate(begin).replace(":", "").toInt()
            val endTime = getDate(end).replace(":", "").toInt()
            val currentTime = getDate(now).replace(":", "").toInt()
            Log.d("MESAJ:", startTime.toString())
            Log.d("MESAJ:", endTime.toString())
            Log.d("MESAJ:", currentTime.toString())

            // Example: start 22:00 gives 2200 and end 07:00 gives 700, so the window wraps past
            // midnight. 23:15 (2315) and 06:30 (630) pass, while 12:00 (1200) does not. Bounds are
            // strict, so exactly 22:00 or 07:00 counts as outside, and equal start and end never
            // match.
            if (startTime > endTime) {
                if (currentTime > startTime || currentTime < endTime) return true
            } else {
                if (currentTime > startTime && currentTime < endTime) return true
            }
        }
        return false
    }
}
