/*
 * Drives the home screen through Robolectric and checks what each control does to
 * ClientPreferences, to the scheduled alarm and to the screens it starts. State is read through
 * App.clientPreferences and the AlarmManager shadow. MainActivity is rebuilt with start() to see
 * that choices survive a restart. Snackbars and time pickers are handled by idling the main
 * looper: a snackbar must be waited out before the next check, so the helpers wait after reading
 * one.
 */
package co.garrelin.washyourhands

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.garrelin.washyourhands.Receivers.AlarmReceiver
import co.garrelin.washyourhands.cleaningPages.CleaningActivity
import co.garrelin.washyourhands.enum_.TimeEnum
import co.garrelin.washyourhands.enum_.TimeIntervalItem
import co.garrelin.washyourhands.homepage.MainActivity
import co.garrelin.washyourhands.homepage.TimeIntervalRecyclerAdapter
import co.garrelin.washyourhands.splash.TutorialActivity
import co.garrelin.washyourhands.utils.ClientPreferences
import hotchemi.android.rate.AppRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each use reads the current App.clientPreferences and not one captured when the
     * test object was built.
     */
    private val prefs get() = App.clientPreferences
    /**
     * Shadow of the app's AlarmManager. Its scheduledAlarms list shows what the screen registered.
     */
    private val alarms get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

    /**
     * setup() takes the activity through create, start and resume until it is visible, so its list
     * and texts are in place.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.row(position: Int): TimeIntervalRecyclerAdapter.ViewHolder {
        looper.idle() // lays the list out again after a change
        // A row that is not laid out yields null, and the cast then throws, so only rows on screen
        // can be read.
        return findViewById<RecyclerView>(R.id.rvTimeInterval).findViewHolderForAdapterPosition(position) as TimeIntervalRecyclerAdapter.ViewHolder
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Lets a snackbar time out, so that the next one shows at once: one that waits behind another
     * is held only weakly by the library's queue, and a garbage collection can drop it.
     */
    private fun waitOutSnackbar() = looper.idleFor(Duration.ofSeconds(5))

    /** Whether a view in the window (a snackbar, say) shows this text; then waits it out. */
    private fun MainActivity.shows(text: String): Boolean {
        // One second lets a snackbar appear before the view tree is searched.
        looper.idleFor(Duration.ofSeconds(1))
        // Depth-first search from the decor view. A match needs the exact text, not a substring.
        fun find(view: View): Boolean = view is TextView && view.text.toString() == text ||
                view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) }
        // Waits the snackbar out even when nothing matched, so the next check starts without one.
        return find(window.decorView).also { waitOutSnackbar() }
    }

    /** Picks hour:minute in the time picker that is showing. */
    private fun pickTime(hour: Int, minute: Int) {
        waitOutSnackbar() // the one that opening the picker showed
        // The cast fails unless the latest dialog is the time picker.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Today at hour:minute:00.000 in the default zone. For (9, 0) this is today's 09:00:00.000,
     * which the alarm extras must equal to the millisecond.
     */
    private fun millisAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun intervalListIsSeededSelectsOneAtATimeAndSurvivesRestart() {
        val home = start()
        val seeded = prefs.intervalItems
        // The seeded list holds every TimeEnum in order. Position 5 (30 min) is selected, position
        // 8 is 45 min and position 1 is 10 min.
        assertEquals(TimeEnum.values().toList(), seeded.map { it.timeEnum })
        assertEquals(listOf(TimeEnum.MIN_30), seeded.filter { it.isSelected }.map { it.timeEnum })
        assertEquals(TimeEnum.MIN_30, prefs.selectedIntervalTime!!.timeEnum)
        assertEquals("5 min", home.row(0).tvTimeIntervalText.text.toString())
        assertTrue(home.row(5).cbTimeInterval.isChecked)
        assertEquals("30 min", home.text(R.id.tvTimeNumericInfo))

        // Clicking the container of an unselected row selects it and unchecks the previous row, so
        // at most one row is selected.
        home.row(8).llTimeIntervalContainer.performClick()
        assertEquals(listOf(TimeEnum.MIN_45), prefs.intervalItems.filter { it.isSelected }.map { it.timeEnum })
        assertEquals("45 min", home.text(R.id.tvTimeNumericInfo))
        assertEquals("Time between two washes: 45 min", home.text(R.id.tvTimeIntervalText_))
        assertFalse(home.row(5).cbTimeInterval.isChecked)

        // Clicking the checkbox of the selected row clears it. No row stays selected, and the
        // numeric info shows the prompt text.
        home.row(8).cbTimeInterval.performClick()
        assertTrue(prefs.intervalItems.none { it.isSelected })
        assertNull(prefs.selectedIntervalTime)
        assertEquals(home.getString(R.string.text_select_time_interval), home.text(R.id.tvTimeNumericInfo))

        home.row(1).cbTimeInterval.performClick()
        // A new activity has only the stored preferences to go on, so the 10 min choice must come
        // back from them.
        val restarted = start()
        assertTrue(restarted.row(1).cbTimeInterval.isChecked)
        assertFalse(restarted.row(5).cbTimeInterval.isChecked)
        assertEquals("10 min", restarted.text(R.id.tvTimeNumericInfo))
    }

    @Test
    fun activeHoursArePickedStartThenEndAndShownAfterRestart() {
        val home = start()
        // The first picker sets the start time and the second sets the end time.
        home.click(R.id.btnSetActiveTime)
        pickTime(8, 30)
        pickTime(17, 0)
        assertEquals("08:30", SimpleDateFormat("HH:mm").format(prefs.getActiveStartTime()))
        assertEquals("17:00", SimpleDateFormat("HH:mm").format(prefs.getActiveEndTime()))
        // Both the current screen and a freshly built one must show the saved hours.
        for (screen in listOf(home, start())) {
            assertEquals("Active hours 08:30 - 17:00", screen.text(R.id.btnSetActiveTime))
            assertEquals("Reminders come between 08:30 - 17:00", screen.text(R.id.tvActiveTimes))
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvActiveTimes).visibility)
        }
    }

    @Test
    fun setAlarmAsksForActiveHoursThenSchedulesEveryThirtyMinutesWhenNoneSelected() {
        val home = start()
        home.row(5).llTimeIntervalContainer.performClick() // clears the selection
        // With no interval selected and no active hours set, pressing set first opens a dialog
        // that asks for the hours.
        home.click(R.id.btnSetAlarm)
        val choose = ShadowDialog.getLatestDialog()
        choose.findViewById<Button>(R.id.btnSetActiveTime).performClick()
        assertFalse(choose.isShowing)
        pickTime(9, 0)
        pickTime(18, 0)

        // single() fails unless exactly one alarm was scheduled. With nothing selected the repeat
        // is 30·60·1000 = 1,800,000 ms.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(30 * 60 * 1000L, alarm.interval)
        // The PendingIntent's saved intent is the broadcast the alarm will send.
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, broadcast.component!!.className)
        assertEquals(millisAt(9, 0), broadcast.getLongExtra("start", 0))
        assertEquals(millisAt(18, 0), broadcast.getLongExtra("end", 0))
        assertTrue(prefs.isSetAlarm)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnSetAlarm).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnStop).visibility)
        assertTrue(home.shows(home.getString(R.string.text_set_time_2)))
        // The first alarm also opens the wash screen, since isFirstAlarmCompleted is still false.
        assertEquals(CleaningActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // while set, the button only says so
        home.click(R.id.btnSetAlarm)
        assertTrue(home.shows(home.getString(R.string.text_cancel_alarm_info_alert)))
        // The same PendingIntent is still the only alarm, so pressing set again schedules nothing
        // new.
        assertSame(alarm.operation, alarms.scheduledAlarms.single().operation)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun stopCancelsTheAlarmAfterConfirming() {
        // Setting active hours beforehand skips the dialog. Marking the first alarm done keeps the
        // wash screen from opening.
        prefs.setActiveStartTime(millisAt(8, 0))
        prefs.setActiveEndTime(millisAt(20, 0))
        prefs.isFirstAlarmCompleted = true
        val home = start()
        home.row(8).llTimeIntervalContainer.performClick()
        home.click(R.id.btnSetAlarm)
        // Row 8 is 45 min, so the repeat is 45·60·1000 = 2,700,000 ms.
        assertEquals(45 * 60 * 1000L, alarms.scheduledAlarms.single().interval)
        assertNull(shadowOf(home).nextStartedActivity) // only the first alarm opens the wash
        // Lets the set-alarm snackbar time out so the cancel snackbar shows at once.
        waitOutSnackbar()

        home.click(R.id.btnStop)
        val confirm = ShadowDialog.getLatestDialog()
        // The alarm is cancelled only after the confirm button in the dialog is pressed.
        confirm.findViewById<Button>(R.id.btnCancelConfirm).performClick()
        assertFalse(confirm.isShowing)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(prefs.isSetAlarm)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnSetAlarm).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnStop).visibility)
        assertTrue(home.shows(home.getString(R.string.text_cancel_alarm_info)))
    }

    @Test
    fun buttonsToggleListsAndOpenWashTutorialAndShare() {
        val home = start()
        fun visibility(id: Int) = home.findViewById<View>(id).visibility
        // The interval list starts visible, and clicking its info row toggles it to gone.
        home.click(R.id.btnTimeNumericInfoContainer)
        assertEquals(View.GONE, visibility(R.id.rvTimeInterval))
        // Switching to interval mode shows the interval container and list and hides the
        // exact-time ones.
        home.click(R.id.btnIntervalTime)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
            listOf(R.id.flIntervalTimeContainer, R.id.flExactTimeContainer, R.id.rvTimeInterval, R.id.rvTimeExact).map(::visibility))
        home.click(R.id.btnExactTimeNumericInfoContainer)
        assertEquals(View.VISIBLE, visibility(R.id.rvTimeExact))

        home.click(R.id.btnWatchVideo)
        assertEquals(CleaningActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.click(R.id.ivHowToDo)
        assertEquals(TutorialActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.click(R.id.ivShare)
        // Sharing starts a chooser that wraps the actual SEND intent, which is read back from
        // EXTRA_INTENT.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Wash Your Hands", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(home.getString(R.string.text_share)))
    }

    @Test
    fun rateDialogShowsFromTheSeventhLaunch() {
        // Clears AppRate's static instance through reflection, so the launch count does not carry
        // over from an instance an earlier test built.
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Six launches show no rating dialog; the seventh does.
        repeat(6) { start() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        start()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun preferencesRoundTripListAndSelectionAndReadMissingAsEmptyOrNull() {
        // With nothing stored, the list reads as empty and the selection as null.
        assertTrue(prefs.intervalItems.isEmpty())
        assertNull(prefs.selectedIntervalTime)
        val items = arrayListOf(TimeIntervalItem("5", TimeEnum.MIN_5, false), TimeIntervalItem("90", TimeEnum.MIN_90, true))
        prefs.intervalItems = items
        prefs.selectedIntervalTime = items[1]
        // A second instance on the same application reads the same stored data, so writes made
        // through one are seen by the other.
        val reread = ClientPreferences(RuntimeEnvironment.getApplication())
        assertEquals(items, reread.intervalItems)
        assertEquals(items[1], reread.selectedIntervalTime)
        reread.selectedIntervalTime = null
        // Clearing the selection through the second instance is read back as null by the first.
        assertNull(prefs.selectedIntervalTime)
    }
}
