/*
 * Shows a splash screen, then either moves on after a three-second delay or blocks with an update
 * dialog. onCreate asks getForceUpdate, which compares a version code from remote config with a
 * code built into this class and reads the force-update flag only when the remote one is higher.
 * If no update is forced, a delayed task opens the tutorial on first run or the main screen
 * afterwards. Otherwise doForceUpdate shows a dialog whose button opens the app's store listing.
 */
package co.garrelin.washyourhands.splash

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import co.garrelin.washyourhands.App
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.homepage.MainActivity
import co.garrelin.washyourhands.utils.Constant

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (!getForceUpdate()) {
            Handler().postDelayed({
                // The tutorial sets this flag when it finishes, so the tutorial shows only until
                // it has been completed once.
                if (App.clientPreferences.isTutorialShowed) {
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(this, TutorialActivity::class.java))
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish()
            }, 3000)
        } else {
            doForceUpdate()
        }
    }

    private fun getForceUpdate(): Boolean {
        val currentAppVersionCode = "1004"
        val completeAppVersionCode = App.remoteConfig.getString(Constant.REMOTE_CONFIG_KEY_VERSION_CODE)
        var isForceUpdate = false

        // Only a newer published version can force an update
        val versionCode = Integer.parseInt(completeAppVersionCode)
        // With a remote value of 1005 the flag decides; with 1004 or lower the result stays false.
        if (versionCode > Integer.parseInt(currentAppVersionCode)) {
            isForceUpdate = App.remoteConfig.getBoolean(Constant.REMOTE_CONFIG_KEY_FORCE_UPDATE)
        }

        return isForceUpdate
    }

    private fun doForceUpdate() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_app)
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<Button>(R.id.btnUpdateApp)?.setOnClickListener {
            dialog.dismiss()

            val appPackageName = packageName
            try {
                // The market URI opens an installed store app; if no activity handles it, the
                // catch retries with the web listing URL.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }

        dialog.show()
    }
}
