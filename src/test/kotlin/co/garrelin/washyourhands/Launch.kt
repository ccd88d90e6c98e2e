package co.garrelin.washyourhands

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start (README): runs the app under Robolectric, its host here, as a phone launches it, and
 * says what it shows. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // App.onCreate has run; its Remote Config fetch reports back on the main thread
        shadowOf(Looper.getMainLooper()).idle()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        println("launcher: $component")
        val splash = Robolectric.buildActivity(Class.forName(component).asSubclass(Activity::class.java), launcher).setup().get()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            val update = it.findViewById<Button>(R.id.btnUpdateApp)
            println("shows the update dialog: ${update.text}")
            update.performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("next: ${shadowOf(splash).nextStartedActivity?.let { it.component?.className ?: it.data }}")
        println("splash finishing: ${splash.isFinishing}")
    }
}
