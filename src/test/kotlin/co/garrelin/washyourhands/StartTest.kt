/*
 * Checks the app's launch: App is the application class, and the launcher resolves to
 * SplashActivity. The WashYourHand channel exists at start. The splash waits three seconds and
 * then opens the tutorial, or opens home once the tutorial flag is set.
 */
package co.garrelin.washyourhands

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import co.garrelin.washyourhands.homepage.MainActivity
import co.garrelin.washyourhands.splash.SplashActivity
import co.garrelin.washyourhands.splash.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /** Opens the splash and returns the screen it starts 3 s later, checking it waits until then. */
    private fun nextScreenAfterSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(2500))
        // Nothing has started 2.5 s in. peek leaves any intent queued, so the final read would
        // still see it.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(500))
        // At 3 s the splash has started the next screen and is finishing.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun startsAppAndLeavesSplashForTutorialThenHome() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("WashYourHand"))

        assertEquals(TutorialActivity::class.java.name, nextScreenAfterSplash())
        // Once the tutorial is marked as shown, the next splash goes straight home.
        App.clientPreferences.isTutorialShowed = true
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }
}
