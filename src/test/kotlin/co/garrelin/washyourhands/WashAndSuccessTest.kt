/*
 * Checks the wash screen and the success screen. The wash test plays the video from the app's raw
 * resource and follows the countdown and step texts for five seconds. It then leaves both ways:
 * video completion and the stop button each start SuccessActivity. The success test expects
 * MainActivity with CLEAR_TOP from its button and again within 800 ms.
 */
package co.garrelin.washyourhands

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.VideoView
import co.garrelin.washyourhands.cleaningPages.CleaningActivity
import co.garrelin.washyourhands.homepage.MainActivity
import co.garrelin.washyourhands.success.SuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WashAndSuccessTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Compares class names; the !! fails when the intent names no component.
     */
    private fun assertOpens(expected: Class<*>, intent: Intent) = assertEquals(expected.name, intent.component!!.className)

    @Test
    fun washCountsDownWithStepsAndBothWaysOutReachSuccess() {
        val controller = Robolectric.buildActivity(CleaningActivity::class.java).setup()
        val wash = controller.get()
        val video = wash.findViewById<VideoView>(R.id.vv)
        assertEquals("android.resource://co.garrelin.washyourhands/${R.raw.wash_video}", shadowOf(video).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        // texts set on the switcher's views; Robolectric's ViewAnimator shadow keeps its own displayed child
        fun steps() = wash.findViewById<TextSwitcher>(R.id.textSwitcher).let { switcher ->
            (0 until switcher.childCount).map { (switcher.getChildAt(it) as TextView).text.toString() }
        }

        assertEquals("00:56", wash.findViewById<TextView>(R.id.tvElapsedTime).text.toString())
        assertTrue(wash.getString(R.string.info_1_1) in steps())
        // Five seconds take the countdown from 00:56 to 00:51 and switch the step text from
        // info_1_1 to info_2_1.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("00:51", wash.findViewById<TextView>(R.id.tvElapsedTime).text.toString())
        assertTrue(wash.getString(R.string.info_2_1) in steps())

        // Calls the completion listener as the player would when the video ends; no MediaPlayer is
        // passed.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertOpens(SuccessActivity::class.java, shadowOf(wash).nextStartedActivity)

        wash.findViewById<View>(R.id.btnStopWash).performClick()
        // The stop button stops the video and finishes the screen.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        assertTrue(wash.isFinishing)
        assertOpens(SuccessActivity::class.java, shadowOf(wash).nextStartedActivity)
        // The activity is paused, and the exit animation is then expected to be slide_down.
        controller.pause()
        assertEquals(R.anim.slide_down, shadowOf(wash).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun successReturnsHomeByButtonAndAfterTheInterstitialFails() {
        val success = Robolectric.buildActivity(SuccessActivity::class.java).setup().get()
        success.findViewById<View>(R.id.btnGoHomePage).performClick()
        val byButton = shadowOf(success).nextStartedActivity
        // Besides the start from the button, a second start of home is expected within 800 ms of
        // the click.
        looper.idleFor(Duration.ofMillis(800))
        for (home in listOf(byButton, shadowOf(success).nextStartedActivity)) {
            assertOpens(MainActivity::class.java, home)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }
}
