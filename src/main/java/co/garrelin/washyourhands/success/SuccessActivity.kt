/*
 * Shows the success screen with a banner ad, then after an 800 ms delay loads a full-screen
 * interstitial ad and shows it as soon as it arrives. Closing that ad or failing to load it sends
 * the user back to MainActivity, as does the home button. Each return uses
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in the task is brought forward and the
 * activities above it, this one included, are finished. The handler's pending callback is cleared
 * in onDestroy so the delayed ad setup cannot run after the activity is gone.
 */
package co.garrelin.washyourhands.success

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import co.garrelin.washyourhands.BaseActivity
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.homepage.MainActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class SuccessActivity : BaseActivity() {
    /**
     * Posts to the main thread, so the delayed block may touch views and start activities.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
                
        initListeners()
        initAdvertisement()


        // The interstitial is set up only after the delay, not together with the banner.
        handler.postDelayed({
            MobileAds.initialize(this, getString(R.string.admob_app_id))
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = getString(R.string.admob_interstitial_ad_unit_id)
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            // The ad is shown right after it loads, so it covers this screen without any user
            // action.
            mInterstitialAd.adListener = object: AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    mInterstitialAd.show()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                // A failed load takes the same route home as closing the ad, so the user is never
                // left waiting on this screen.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
        }, 800)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, including the delayed
        // interstitial setup.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initListeners() {
        findViewById<Button>(R.id.btnGoHomePage).setOnClickListener {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    private fun initAdvertisement() {


        // Initialises the ads SDK with an empty completion callback before the banner request is
        // sent.
        MobileAds.initialize(this) {}

        val adRequest = AdRequest.Builder().build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)

    }
    /**
     * Assigned only inside the delayed block, so reading it before that block runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInterstitialAd: InterstitialAd
}
