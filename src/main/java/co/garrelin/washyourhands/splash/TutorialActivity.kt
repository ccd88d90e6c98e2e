/*
 * Runs a four-page swipeable tutorial and then hands over to the main screen. The pager's adapter
 * supplies the pages, and a tap on a page image calls nextPage just as the Next button does. A
 * page-scroll listener toggles Back, Next and the finish button by position. Finishing, whether by
 * the finish button or Next on the last page, records that the tutorial was seen and opens
 * MainActivity.
 */
package co.garrelin.washyourhands.splash

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import co.garrelin.washyourhands.App
import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.homepage.MainActivity

import kotlinx.android.synthetic.main.activity_main3.*

class TutorialActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)

        initListeners()

        // Image taps on any page advance the pager, the same as pressing Next.
        val adapter = ViewPagerAdapter(this, View.OnClickListener {
            nextPage()
        })
        vpTutorial.adapter = adapter
    }

    private fun initListeners() {
        btnBack.setOnClickListener {
            previousPage()
        }
        btnNext.setOnClickListener {
            nextPage()
        }
        btnRedirectMainPage.setOnClickListener {
            redirectMainPage()
        }
        vpTutorial.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Elvis binds tighter than ==, so with 4 pages this compares position with 3; the
                // 4-1 fallback applies only while no adapter is set. onPageScrolled fires during a
                // drag too, so the buttons change before the page settles.
                if (position == vpTutorial.adapter?.count?.minus(1) ?: 4-1) {
                    btnBack.visibility = View.VISIBLE
                    btnNext.visibility = View.GONE
                    btnRedirectMainPage.visibility = View.VISIBLE
                } else if (position == 0) {
                    btnBack.visibility = View.GONE
                    btnNext.visibility = View.VISIBLE
                    btnRedirectMainPage.visibility = View.GONE
                } else {
                    btnBack.visibility = View.VISIBLE
                    btnNext.visibility = View.VISIBLE
                    btnRedirectMainPage.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {}

        })
    }

    private fun redirectMainPage() {
        // Stored so SplashActivity skips the tutorial on later launches.
        App.clientPreferences.isTutorialShowed = true
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses an existing MainActivity instance in the task and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun previousPage() {
        // Stops at the first page instead of setting a negative index.
        if (vpTutorial.currentItem > 0) {
            vpTutorial.currentItem = vpTutorial.currentItem -1
        }
    }

    private fun nextPage() {
        // Example with 4 pages: at item 2, 2 < 3 moves to item 3; at item 3 the check fails and
        // the tutorial ends.
        if (vpTutorial.currentItem < vpTutorial.adapter?.count?.minus(1) ?: 4-1) {
            vpTutorial.currentItem = vpTutorial.currentItem + 1
        } else {
            redirectMainPage()
        }
    }
}
