/*
 * Plays the bundled wash video in vv while a separate 57-second CountDownTimer shows the remaining
 * seconds and swaps step instructions in textSwitcher at set seconds. onCreate wires the listeners
 * and media controller, fills the step lists, styles the switcher, then starts the video and the
 * timer. The video and timer run independently of each other. The video's end or the stop button
 * opens SuccessActivity, and onDestroy cancels the timer.
 */
package co.garrelin.washyourhands.cleaningPages

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.MediaController
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import co.garrelin.washyourhands.BaseActivity
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.success.SuccessActivity

import kotlinx.android.synthetic.main.activity_cleaning.*

class CleaningActivity : BaseActivity() {
    private var mediaController: MediaController? = null
    val context: Class<CleaningActivity>
        get() = CleaningActivity::class.java
    // Step texts are filled once by initTexts, holding 1, 6, 1 and 3 strings in that order; any
    // index used in onTick must stay below these sizes or it throws.
    var stepFirstText: ArrayList<String> = arrayListOf()
    var stepSecondText: ArrayList<String> = arrayListOf()
    var stepThirdText: ArrayList<String> = arrayListOf()
    var stepForthTexts: ArrayList<String> = arrayListOf()
    private lateinit var mCountDownTimer: CountDownTimer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning)
        // Runs after setContentView, since the listeners reach views of that layout.
        initListeners()
        setMediaController()
        // Must run before the timer starts, because the first tick already reads stepFirstText[0].
        initTexts()
        // Every TextView the switcher needs for its text changes comes from this factory, so all
        // of them share one style.
        textSwitcher.setFactory {
            val textView = TextView(baseContext)
            textView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            textView.textSize = 24f
            textView.typeface = ResourcesCompat.getFont(this@CleaningActivity, R.font.montserratmedium)
            textView.isAllCaps = false //Change this to true to make the text all caps
            textView.setTextColor(Color.WHITE)
            textView
        }
        // Points at the bundled raw video through an android.resource URI built from the package
        // name and the resource id.
        vv.setVideoPath(
            "android.resource://" + this.packageName +
                    "/" + R.raw.wash_video
        )
        // Reaching the video's end opens SuccessActivity, but unlike the stop button it does not
        // finish this activity.
        vv.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                val intent = Intent(applicationContext, SuccessActivity::class.java)
                startActivity(intent)
            }

        })

        vv.start()
        // Switches the instruction text at fixed seconds of the wash countdown
        mCountDownTimer = object : CountDownTimer(57000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the milliseconds, e.g. millisUntilFinished = 44980 gives
                // sec 44. Texts change only on the exact seconds matched below.
                var sec = millisUntilFinished / 1000
                // Seconds are not zero-padded, so sec 5 shows 00:5.
                tvElapsedTime.text = "00:$sec"
                // With a 57000 ms start, a first tick at, say, 56990 ms gives sec 56 and shows the
                // first step.
                if (sec == 56L) {
                    textSwitcher.setText(stepFirstText[0])
                } else if (sec == 51L) {
                    textSwitcher.setText(stepSecondText[0])
                } else if (sec == 45L) {
                    textSwitcher.setText(stepSecondText[1])
                } else if (sec == 35L) {
                    textSwitcher.setText(stepSecondText[2])
                } else if (sec == 26L) {
                    textSwitcher.setText(stepSecondText[4])
                } else if (sec == 23L) {
                    textSwitcher.setText(stepSecondText[3])
                } else if (sec == 19L) {
                    textSwitcher.setText(stepSecondText[5])
                } else if (sec == 14L) {
                    textSwitcher.setText(stepThirdText[0])
                } else if (sec == 4L) {
                    textSwitcher.setText(stepForthTexts[0])
                } else if (sec == 2L) {
                    textSwitcher.setText(stepForthTexts[1])
                } else if (sec == 0L) {
                    textSwitcher.setText(stepForthTexts[2])
                }

            }

            override fun onFinish() {
                // Older Android versions give no tick under one interval, so sec 0 may never come.
                textSwitcher.setText(stepForthTexts[2])
            }
        }
        mCountDownTimer.start()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps later ticks from calling the switcher after the activity is gone.
        mCountDownTimer.cancel()
    }

    override fun initListeners() {
        btnStopWash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Playback stops and this activity finishes before SuccessActivity opens, so back
                // navigation does not return here.
                vv.stopPlayback()
                finish()
                val intent = Intent(applicationContext, SuccessActivity::class.java)
                startActivity(intent)
            }
        })
    }

    private fun initTexts() {
        stepFirstText.add(getString(R.string.info_1_1))
        stepSecondText.add(getString(R.string.info_2_1))
        stepSecondText.add(getString(R.string.info_2_2))
        stepSecondText.add(getString(R.string.info_2_3))
        stepSecondText.add(getString(R.string.info_2_4))
        stepSecondText.add(getString(R.string.info_2_5))
        stepSecondText.add(getString(R.string.info_2_6))

        stepThirdText.add(getString(R.string.info_3_1))
        stepForthTexts.add(getString(R.string.info_4_1))
        stepForthTexts.add(getString(R.string.info_4_2))
        stepForthTexts.add(getString(R.string.info_4_3))
    }

    private fun setMediaController() {
        mediaController = MediaController(this)
        mediaController?.setAnchorView(vv)
        vv.setMediaController(mediaController)
    }
}
