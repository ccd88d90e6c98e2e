/*
 * Checks the two broadcast receivers by sending their intents directly and reading posted
 * notifications from the NotificationManager shadow. AlarmReceiver is tested against the device
 * clock. nowIs shifts the JVM default time zone so the local time reads a chosen hour. millisAt
 * then builds the start and end extras in that same zone, so it must be called after nowIs. The
 * original zone is restored after each test.
 */
package co.garrelin.washyourhands

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.core.app.NotificationCompat
import co.garrelin.washyourhands.Receivers.AlarmReceiver
import co.garrelin.washyourhands.Receivers.NotificationPublisher
import co.garrelin.washyourhands.cleaningPages.CleaningActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Saved before any test shifts the default zone, so restoreZone can put it back.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Puts the device in a zone where the clock now reads hour:minute (and half a minute). */
    private fun nowIs(hour: Int, minute: Int) {
        val day = 24 * 3600_000L
        // currentTimeMillis % day is the UTC time of day, and the offset adds what is needed to
        // reach hour:minute:30. At 10:00:00 UTC, nowIs(12, 0) gives 43,230,000 − 36,000,000 =
        // 7,230,000 ms: a zone of +2h00m30s in which the clock reads 12:00:30.
        var offset = Math.floorMod(hour * 3600_000L + minute * 60_000L + 30_000L - System.currentTimeMillis() % day, day)
        // Folds the offset into half a day either way. For example, +20 h becomes −4 h, which
        // gives the same time of day.
        if (offset > day / 2) offset -= day
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "device"))
    }

    /**
     * Today at hour:minute in the current default zone. Seconds and milliseconds stay those of the
     * current moment.
     */
    private fun millisAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }.timeInMillis

    /** Sends the alarm's broadcast as AlarmManager would and returns the wash notification, if posted. */
    private fun alarm(start: Long?, end: Long?): Notification? {
        // Clearing first means a notification left by an earlier call cannot be taken for this
        // call's result.
        notifications.cancelAll()
        val intent = Intent(app, AlarmReceiver::class.java)
        start?.let { intent.putExtra("start", it) }
        end?.let { intent.putExtra("end", it) }
        app.sendBroadcast(intent)
        // Receivers run on the main looper, so idling delivers the broadcast before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // The wash notification is expected under id 1.
        return shadowOf(notifications).getNotification(1)
    }

    @Test
    fun alarmInsideActiveHoursPostsWashNotificationThatOpensCleaning() {
        nowIs(12, 0)
        val notification = alarm(millisAt(9, 0), millisAt(17, 0))!!
        assertEquals("WashYourHand", notification.channelId)
        assertEquals(app.getString(R.string.text_clean_your_hands), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.text_protect_yourself), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_launcher_background, notification.smallIcon.resId)
        assertEquals(CleaningActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // A second alarm posts under the same id, so only one notification remains.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("start", millisAt(9, 0)).putExtra("end", millisAt(17, 0)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun alarmPostsOnlyInsideDaytimeOrMidnightWrappingHours() {
        nowIs(18, 0)
        assertNull(alarm(millisAt(9, 0), millisAt(17, 0)))
        // The 22:00 to 07:30 window wraps midnight. 23:15 before midnight and 06:00 after it both
        // lie inside it, while 12:00 lies outside.
        nowIs(23, 15)
        assertNotNull(alarm(millisAt(22, 0), millisAt(7, 30)))
        nowIs(23, 0)
        assertNotNull(alarm(millisAt(22, 0), millisAt(11, 0)))
        nowIs(6, 0)
        assertNotNull(alarm(millisAt(22, 0), millisAt(7, 30)))
        nowIs(12, 0)
        assertNull(alarm(millisAt(22, 0), millisAt(7, 30)))
        // Without start and end extras, no notification is posted.
        assertNull(alarm(null, null))
    }

    @Test
    fun publisherPostsTheNotificationItIsHandedUnderItsId() {
        val handed = NotificationCompat.Builder(app, "Notification").setContentTitle("handed")
            .setSmallIcon(R.drawable.ic_launcher_background).build()
        // With id 7 the notification is posted under 7. Without an id, the test expects it under
        // 0.
        app.sendBroadcast(Intent(app, NotificationPublisher::class.java).putExtra("notification", handed).putExtra("notification-id", 7))
        app.sendBroadcast(Intent(app, NotificationPublisher::class.java).putExtra("notification", handed))
        shadowOf(Looper.getMainLooper()).idle()
        // The "Notification" channel must exist once these broadcasts are handled.
        assertNotNull(notifications.getNotificationChannel("Notification"))
        for (id in listOf(7, 0)) {
            assertEquals("handed", shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE))
        }
    }
}
