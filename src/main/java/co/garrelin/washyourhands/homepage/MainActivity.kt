/*
 * Runs the home screen where the user picks a wash reminder interval and a daily active time
 * window, then starts or stops a repeating broadcast alarm that delivers both. The chosen
 * interval, the interval list, the window bounds and the alarm-on flag all live in
 * clientPreferences, so onCreate restores them and every change writes back immediately. Starting
 * an alarm without a window opens a chooser dialog, then start and end time pickers in turn, and
 * finishes by returning to setAlarmBtn. The isSetAlarm flag decides which of the set and stop
 * buttons is visible, and checkAlarmStatus re-reads it after every change and on resume.
 */
package co.garrelin.washyourhands.homepage

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TimePicker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import co.garrelin.washyourhands.BaseActivity
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.Receivers.AlarmReceiver
import co.garrelin.washyourhands.cleaningPages.CleaningActivity
import co.garrelin.washyourhands.enum_.TimeEnum
import co.garrelin.washyourhands.enum_.TimeIntervalItem
import co.garrelin.washyourhands.interface_.OnItemClick
import co.garrelin.washyourhands.splash.TutorialActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import hotchemi.android.rate.AppRate
import kotlinx.android.synthetic.main.activity_main.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Extends BaseActivity, which provides clientPreferences, showSnackBar and the initListeners hook.
 */
class MainActivity : BaseActivity() {

    /**
     * Tracks which picker mode the interval button last selected.
     */
    private enum class TimeSelection {
        TIME_INTERVAL, TIME_EXACT
    }

    /**
     * Tells the shared time picker whether it is collecting the start or the end of the active
     * window.
     */
    private enum class ActiveTimes {
        START_TIME, END_TIME
    }


    /**
     * Captures the activity so that code inside anonymous listener objects, where this means the
     * listener, can still pass it as a Context.
     */
    private val context: MainActivity = this
    private var timeSelection: TimeSelection = TimeSelection.TIME_INTERVAL
    /**
     * Backs the interval grid adapter and is mutated in place, so the adapter sees selection
     * changes after notifyDataSetChanged.
     */
    var timeList: ArrayList<TimeIntervalItem> = arrayListOf()

    /**
     * HH:mm labels of the active window, left empty until a non-zero time is loaded from
     * preferences.
     */
    private var activeTimeStart: String = ""
    private var activeTimeEnd: String = ""
    /**
     * Epoch milliseconds of the window bounds; setAlarmBtn treats either being null as no window
     * chosen.
     */
    private var longStartDate: Long? = null
    private var longEndDate: Long? = null

    private var alarmMgr: AlarmManager? = null
    private lateinit var alarmIntent: PendingIntent

    /**
     * Currently chosen interval, or null after the user deselects the selected cell; initAlarm
     * falls back to time30min in that case.
     */
    private var timeLastSelected: TimeIntervalItem? = null
    private var time30min: TimeIntervalItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        initListeners()
        initAdvertisement()
        initRateApp()

        // Default selection, created already marked selected, so a fresh install shows 30 minutes
        // as chosen.
        time30min = TimeIntervalItem(getString(R.string.min_30), TimeEnum.MIN_30, true)
        timeLastSelected = time30min

        // Loads any saved window into fields and labels; the false flag stops this call from
        // starting an alarm.
        setSavedActiveTimes(ActiveTimes.START_TIME, false)

        timeList = clientPreferences.intervalItems
        val savedSelectedItem = clientPreferences.selectedIntervalTime
        if (savedSelectedItem != null) {

            timeLastSelected = savedSelectedItem
        }

        // timeLastSelected is non-null here, because it holds time30min or a saved item, so the
        // default list is built when no saved list exists; the current selection takes the sixth
        // slot, between 25 and 35 minutes.
        if (timeList.isEmpty() || timeLastSelected == null) {

            timeList.add(TimeIntervalItem(getString(R.string.min_5), TimeEnum.MIN_5, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_10), TimeEnum.MIN_10, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_15), TimeEnum.MIN_15, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_20), TimeEnum.MIN_20, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_25), TimeEnum.MIN_25, false))
            timeList.add(timeLastSelected!!)
            timeList.add(TimeIntervalItem(getString(R.string.min_35), TimeEnum.MIN_35, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_40), TimeEnum.MIN_40, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_45), TimeEnum.MIN_45, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_50), TimeEnum.MIN_50, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_55), TimeEnum.MIN_55, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_60), TimeEnum.MIN_60, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_75), TimeEnum.MIN_75, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_90), TimeEnum.MIN_90, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_105), TimeEnum.MIN_105, false))
            timeList.add(TimeIntervalItem(getString(R.string.min_120), TimeEnum.MIN_120, false))

            // Persisting the list, the selection and isSetLists at once lets the next launch skip
            // this block.
            clientPreferences.intervalItems = timeList
            clientPreferences.selectedIntervalTime = timeLastSelected
            clientPreferences.isSetLists = true

        }



        // Runs after the selection is restored so the set-alarm info text can name the interval.
        checkAlarmStatus()

        setTimeText(timeLastSelected)

        val onItemClickListener = object : OnItemClick {
            override fun onItemClicked(value: String) {

            }

            // Keeps at most one item selected: the tapped item flips while all others clear, so
            // tapping the selected item leaves none selected and timeLastSelected becomes null.
            override fun onItemClicked(position: Int) {

                timeList.forEachIndexed { index, timeIntervalItem ->

                    if (index == position) {

                        timeIntervalItem.isSelected = !timeIntervalItem.isSelected

                    } else {

                        timeIntervalItem.isSelected = false

                    }
                }
                timeLastSelected = if (timeList.get(position).isSelected) {

                    timeList.get(position)
                } else {
                    null
                }

                setTimeText(timeLastSelected)

                // Saved on every tap so the selection survives a restart without pressing the set
                // button.
                clientPreferences.selectedIntervalTime = timeLastSelected
                clientPreferences.intervalItems = timeList


                rvTimeInterval?.adapter?.notifyDataSetChanged()
            }


        }

        rvTimeInterval?.adapter = TimeIntervalRecyclerAdapter(context, timeList, onItemClickListener)

        // The grid manager assigned on the next line replaces this one, so the list shows two
        // columns.
        rvTimeInterval?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))

        rvTimeInterval?.layoutManager = GridLayoutManager(rvTimeInterval?.context!!, 2)
    }


    override fun initListeners() {

        btnSetAlarm?.apply {

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // While an alarm is active, this button only shows a hint instead of
                    // rescheduling; the stop button must be used first.
                    if (clientPreferences.isSetAlarm) {
                        showSnackBar(btnSetAlarm!!, getString(R.string.text_cancel_alarm_info_alert))
                    } else {
                        setAlarmBtn()
                    }
                }

            })
        }


        btnStop
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        val dialog = Dialog(context)
                        dialog.setContentView(R.layout.dialog_confirm_cancel_alarm)
                        val window: Window? = dialog.getWindow()
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        dialog.setCancelable(true)

                        val btnCancelConfirm = dialog.findViewById<Button>(R.id.btnCancelConfirm)

                        // The alarm is cancelled only after explicit confirmation; dismissing the
                        // dialog leaves it running.
                        btnCancelConfirm?.setOnClickListener { v ->

                            cancelAlarm()

                            dialog.dismiss()
                            showSnackBar(nsv, getString(R.string.text_cancel_alarm_info))

                        }
                        dialog.show()
                    }

                })


        btnIntervalTime
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        timeSelection = TimeSelection.TIME_INTERVAL

                        flIntervalTimeContainer?.visibility = View.VISIBLE
                        flExactTimeContainer?.visibility = View.GONE

                        rvTimeInterval?.visibility = View.VISIBLE
                        rvTimeExact?.visibility = View.GONE

                    }


                })

        btnTimeNumericInfoContainer
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // Toggles the interval grid between shown and hidden, independent of the
                        // interval-mode button above.
                        if (rvTimeInterval?.visibility == View.VISIBLE) {
                            rvTimeInterval?.visibility = View.GONE
                        } else {

                            rvTimeInterval?.visibility = View.VISIBLE
                        }


                    }
                })




        btnExactTimeNumericInfoContainer
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (rvTimeExact?.visibility == View.VISIBLE) {

                            rvTimeExact?.visibility = View.GONE
                        } else {
                            rvTimeExact?.visibility = View.VISIBLE

                        }
                    }
                })


        btnSetActiveTime?.apply {

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Passes false so choosing a window here only saves it and does not start an
                    // alarm.
                    showTimePicker(ActiveTimes.START_TIME, false)


                }

            })
        }


        btnWatchVideo?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val intent = Intent(context, CleaningActivity::class.java)
                    startActivity(intent)

                }


            })
        }



        ivHowToDo?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val intent = Intent(context, TutorialActivity::class.java)
                    startActivity(intent)

                }

            })
        }
        ivShare?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                // Exceptions while building or launching the share chooser are logged instead of
                // crashing the screen.
                try {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        putExtra(
                                Intent.EXTRA_TEXT, getString(R.string.text_share) +
                                "https://play.google.com/store/apps/details?id=co.garrelin.washyourhands\n\n"
                        )

                    }

                    startActivity(Intent.createChooser(sendIntent, "Please Choose"))
                } catch (e: Exception) {
                    Log.e("WYH:", e.toString())
                }

                }

            })
        }
    }

    /**
     * Picks one bound of the active window. For START_TIME, a successful pick opens the END_TIME
     * picker next, carrying setAlarmAfterChosenTime along so the alarm can start once the end is
     * picked. The dialog opens at the current hour and minute in 24-hour mode, and a snackbar says
     * which bound is being chosen.
     */
    private fun showTimePicker(activeTimes: ActiveTimes, setAlarmAfterChosenTime: Boolean) {
        // Get Current Time
        val c: Calendar = Calendar.getInstance()
        val mHour: Int = c.get(Calendar.HOUR_OF_DAY)
        val mMinute: Int = c.get(Calendar.MINUTE)

        if (activeTimes == ActiveTimes.START_TIME) {

            showSnackBar(nsv, getString(R.string.text_set_passive_times_start));
        }else{

            showSnackBar(nsv, getString(R.string.text_set_passive_times_end));
        }

        // Launch Time Picker Dialog
        val timePickerDialog = TimePickerDialog(
                this,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(
                            view: TimePicker, hourOfDay: Int,
                            minute: Int
                    ) {


                        // Keeps today's date and replaces only hour and minute, with seconds and
                        // milliseconds zeroed; picking 22:30 stores today at 22:30:00.000 in
                        // milliseconds.
                        val cal: Calendar = Calendar.getInstance()
                        cal.set(Calendar.SECOND, 0)
                        cal.set(Calendar.MILLISECOND, 0)
                        if (activeTimes == ActiveTimes.START_TIME) {

                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            cal.set(Calendar.MINUTE, minute)

                            longStartDate = cal.getTimeInMillis()
                            clientPreferences.setActiveStartTime(longStartDate!!)

                            // The end picker is opened before the start time is shown on screen,
                            // and setSavedActiveTimes below still runs for START_TIME.
                            showTimePicker(ActiveTimes.END_TIME, setAlarmAfterChosenTime)
                        }else {


                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            cal.set(Calendar.MINUTE, minute)

                            longEndDate = cal.getTimeInMillis()
                            clientPreferences.setActiveEndTime(longEndDate!!)

                        }

                        // For START_TIME this only refreshes the labels; only the END_TIME call
                        // with the flag set goes on to setAlarmBtn.
                        setSavedActiveTimes(activeTimes, setAlarmAfterChosenTime)

                    }
                }, mHour, mMinute, true
        )
        timePickerDialog.show()
    }


    /**
     * Needs both window bounds; otherwise it asks the user to pick them, and that flow ends by
     * calling back here. The first successful call also opens the cleaning video after scheduling.
     */
    private fun setAlarmBtn() {

        if (longStartDate != null && longEndDate != null) {

            if (clientPreferences.isFirstAlarmCompleted) {
                //Set alarm
                initAlarm()
            } else {
                //Go cleaning Video
                clientPreferences.isFirstAlarmCompleted = true
                initAlarm()
                startActivity(Intent(this, CleaningActivity::class.java))
            }
        } else {

            showChooseActiveTimeDialog()


        }

    }

    /**
     * The summary text reads timeLastSelected while the numeric text reads the argument; callers
     * pass timeLastSelected, so both show the same value. With null, only the numeric text
     * changes, to a select-an-interval prompt.
     */
    private fun setTimeText(timeIntervalItem: TimeIntervalItem?) {

        if (timeIntervalItem != null) {

            tvTimeIntervalText_?.text = getString(R.string.text_between_two_washes) +
                    " " + timeLastSelected?.text +
                    " " + getString(R.string.text_minute_short)


            tvTimeNumericInfo?.text = timeIntervalItem?.text + " " + context.getString(R.string.text_minute_short)

        } else {

            tvTimeNumericInfo?.text = getString(R.string.text_select_time_interval)
        }
    }

    /**
     * Always cancels the existing alarm first, so at most one schedule is active; if the item has
     * no minute value, it returns after the cancel with the alarm left off.
     */
    private fun setAlarm(timeIntervalItem: TimeIntervalItem?) {

        cancelAlarm()

        val interval: Int? = timeIntervalItem?.timeEnum?.minute

        if (interval != null) {


            // The flag is set before scheduling so checkAlarmStatus switches to the stop button
            // right away.
            clientPreferences.isSetAlarm = true
            checkAlarmStatus()

            val alarmConfig = Intent(applicationContext, AlarmReceiver::class.java)
            // The window bounds travel as extras, so the receiver can decide whether each firing
            // falls inside the active window.
            alarmConfig.putExtra("start", longStartDate)
            alarmConfig.putExtra("end", longEndDate)


            // Request code 0 and FLAG_UPDATE_CURRENT reuse the same PendingIntent slot and replace
            // its extras with the current window.
            alarmIntent = PendingIntent.getBroadcast(applicationContext, 0, alarmConfig, PendingIntent.FLAG_UPDATE_CURRENT)



            alarmMgr = getSystemService(ALARM_SERVICE) as AlarmManager
            alarmMgr?.let {
                // The first firing is due now and later firings repeat at roughly the interval,
                // because inexact repeating lets the system batch them; 30 minutes gives 30 * 60 *
                // 1000 = 1,800,000 ms.
                it.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (interval * 60 * 1000).toLong(), alarmIntent)


            }
            showSnackBar(nsv, getString(R.string.text_set_time_2))
        }
    }

    private fun cancelAlarm() {

        alarmMgr = getSystemService(ALARM_SERVICE) as AlarmManager
        // PendingIntent matching ignores extras, so this intent with the same receiver and request
        // code 0 finds the one scheduled in setAlarm.
        alarmIntent =
                PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java), 0)
        alarmMgr?.cancel(alarmIntent)

        // The flag is cleared even when nothing was scheduled, so the screen always returns to the
        // not-set state.
        clientPreferences.isSetAlarm = false
        checkAlarmStatus()


    }

    /**
     * Reads both bounds from preferences, treating 0 as unset, and formats them as 24-hour HH:mm
     * text. The labels update only when both bounds are known. A stored value never clears an
     * existing label, so an earlier value stays until it is replaced.
     */
    private fun setSavedActiveTimes(activeTimes: ActiveTimes, setAlarmAfterChosenTime: Boolean) {

        clientPreferences.getActiveStartTime()?.let {
            if (it != 0L) {
                longStartDate = it
                activeTimeStart =   SimpleDateFormat("HH:mm").format(Date(it))
            }


        }


        clientPreferences.getActiveEndTime()?.let {

            if (it != 0L) {
                longEndDate = it
                activeTimeEnd =  SimpleDateFormat("HH:mm").format(Date(it))
            }
        }

        if (activeTimeStart.length > 0 && activeTimeEnd.length > 0) {

            tvActiveTimes?.visibility = View.VISIBLE
            tvActiveTimes?.text = getString(R.string.text_active_time_interval) + " " + activeTimeStart + " - " + activeTimeEnd

            btnSetActiveTime?.text = getString(R.string.text_time_option) + " " + activeTimeStart + " - " + activeTimeEnd

        }

        // Only the end-time step of a flow started from showChooseActiveTimeDialog continues to
        // scheduling.
        if (activeTimes == ActiveTimes.END_TIME && setAlarmAfterChosenTime) {

            setAlarmBtn()
        }


    }

    /**
     * Shown when the set button is pressed without a complete window; its button starts the picker
     * chain with setAlarmAfterChosenTime true.
     */
    private fun showChooseActiveTimeDialog() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_choose_active_times)
        val window: Window? = dialog.getWindow()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCancelable(true)

        val btnSetActiveTime = dialog.findViewById<Button>(R.id.btnSetActiveTime)

        btnSetActiveTime?.setOnClickListener { v ->

            dialog.dismiss()

            showTimePicker(ActiveTimes.START_TIME, true)
        }
        dialog.show()

    }

    /**
     * Falls back to 30 minutes when the user has deselected every interval, and records that
     * fallback as the current selection.
     */
    private fun initAlarm() {

        if (timeLastSelected != null) {
            setAlarm(timeLastSelected!!)
        } else {
            timeLastSelected = time30min
            setAlarm(time30min!!)
        }
    }

    /**
     * Chooses between the two view states from the persisted flag rather than from a field, so it
     * reflects changes saved elsewhere.
     */
    private fun checkAlarmStatus() {

        if (clientPreferences.isSetAlarm) {

            initSetAlarmViews()
        } else initNonSetAlarmViews()

    }

    private fun initSetAlarmViews() {

        tvInfo?.visibility = View.GONE
        // The text is set even though the view stays hidden in both states.
        tvInfo?.text = getString(R.string.text_between_two_washes) + " \n" + timeLastSelected?.text +
                " " + getString(R.string.text_minute_short)
        btnStop?.visibility = View.VISIBLE
        // The set button is faded and also removed, so the stop button takes its place while an
        // alarm runs.
        btnSetAlarm?.alpha = 0.3f
        btnSetAlarm?.visibility = View.GONE


    }

    private fun initNonSetAlarmViews() {

        tvInfo?.visibility = View.GONE
        tvInfo?.text = getString(R.string.text_washing_time)
        btnStop?.visibility = View.GONE
        btnSetAlarm?.alpha = 1.0f
        btnSetAlarm?.visibility = View.VISIBLE
    }


    private fun initAdvertisement() {
        MobileAds.initialize(this) {}
        val adRequest = AdRequest.Builder().build()

        adView?.loadAd(adRequest)
    }

    /**
     * Counts launches from install day zero, asks for a rating once the app has been opened at
     * least seven times, and offers a later button with a one-day reminder interval.
     */
    private fun initRateApp() {

        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(7)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);


    }


    /**
     * Rechecks the alarm flag each time the screen comes back to the front, so a change to
     * isSetAlarm made while it was hidden shows up in the buttons.
     */
    override fun onResume() {
        super.onResume()
        checkAlarmStatus()
    }
}
