/*
 * Checks the forced-update path of the splash screen under Robolectric. Each test publishes Remote
 * Config values through a temporary file, runs App's startup again so the fetch is redone, then
 * opens SplashActivity and inspects the dialog and the activities it starts. The server property
 * is set only when values are given and is cleared after each test, so a test that publishes
 * nothing sees no server. A newer version code combined with the force flag must hold the splash
 * on the update dialog, not let it move on after three seconds.
 */
package co.garrelin.washyourhands

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.Button
import co.garrelin.washyourhands.splash.SplashActivity
import co.garrelin.washyourhands.splash.TutorialActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Values as key=value lines written to the published file. The tests treat 1005 as newer than
     * the app's version and expect 1004 not to be.
     */
    private val forcedUpdate = "android_version_code=1005\nandroid_force_update=true\n"

    @After
    fun stopServer() {
        // Cleared after every test so the property cannot leak into the next test, which would
        // then see a server.
        System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY)
    }

    /** Publishes the values (none: no server), starts App again as a new process would, opens the splash. */
    private fun openSplashWith(published: String?): SplashActivity {
        published?.let {
            val file = folder.newFile()
            file.writeText(it)
            System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, file.path)
        }
        // Runs App.onCreate again, as a new process would, so the Remote Config fetch reads the
        // property just set.
        RuntimeEnvironment.getApplication().onCreate()
        // Idling lets the fetch report back on the main thread before the splash is built and
        // reads it.
        looper.idle()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    @Test
    fun newerVersionWithForceShowsUpdateDialogThatOpensStore() {
        val splash = openSplashWith(forcedUpdate)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<Button>(R.id.btnUpdateApp).performClick()
        assertFalse(dialog.isShowing)
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=co.garrelin.washyourhands", store.dataString)

        // Without the dialog the splash moves on after three seconds. While the dialog is up,
        // nothing is started and the splash stays open.
        looper.idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun withoutStoreAppTheUpdateButtonOpensStorePageOnTheWeb() {
        val splash = openSplashWith(forcedUpdate)
        val browser = ComponentName("org.example.browser", "Browser")
        shadowOf(splash.packageManager).addActivityIfNotPresent(browser)
        shadowOf(splash.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        // With activity checking on, an intent starts only if some activity resolves it. The fake
        // browser answers https views only, so nothing handles the market link, and the assertion
        // expects the web store address to be started.
        shadowOf(splash.application).checkActivities(true)

        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnUpdateApp).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=co.garrelin.washyourhands", shadowOf(splash).nextStartedActivity.dataString)
    }

    @Test
    fun noUpdateDialogWithoutServerOrWithoutBothNewerVersionAndForce() {
        for (published in listOf(null, "android_version_code=1005\nandroid_force_update=false\n",
                "android_version_code=1004\nandroid_force_update=true\n")) {
            val splash = openSplashWith(published)
            // The published text is the failure message, so a failure names its case; null stands
            // for the no-server case.
            assertNull(published, ShadowDialog.getLatestDialog())
            looper.idleFor(Duration.ofSeconds(3))
            // Every case goes on to the tutorial, because the tutorial flag is never set in this
            // test.
            assertEquals(published, TutorialActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }
}
