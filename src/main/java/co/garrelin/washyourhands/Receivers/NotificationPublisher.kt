/*
 * Posts a ready-built Notification passed in as the "notification" parcelable extra, under the int
 * id from the "notification-id" extra, or 0 if absent. On Android O and later it first registers a
 * high-importance "Notification" channel, and it does this on every broadcast. A null context or
 * intent throws through the non-null assertions.
 */
package co.garrelin.washyourhands.Receivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class NotificationPublisher : BroadcastReceiver() {
    var NOTIFICATION_ID = "notification-id"
    var NOTIFICATION = "notification"
    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mNotification = intent!!.getParcelableExtra<Notification>(NOTIFICATION)
        val id = intent.getIntExtra(NOTIFICATION_ID, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("Notification", "Wash Your Hand", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(id, mNotification)
    }
}
