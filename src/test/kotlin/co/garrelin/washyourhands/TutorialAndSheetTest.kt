/*
 * Tests the four-page tutorial pager and the time bottom sheet. The tutorial helpers click, let
 * the pager scroll finish, then check the current page's image and text and which of the back,
 * next and go-home buttons show. Leaving for home must set the tutorial flag, start MainActivity
 * with CLEAR_TOP and finish the tutorial. The sheet test builds the sheet twice with "10" as the
 * last choice and checks its options, its highlight and what the listener receives.
 */
package co.garrelin.washyourhands

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import co.garrelin.washyourhands.enum_.TimeEnum
import co.garrelin.washyourhands.enum_.TimeOption
import co.garrelin.washyourhands.homepage.MainActivity
import co.garrelin.washyourhands.homepage.TimeBottomSheet
import co.garrelin.washyourhands.homepage.TimeSelectedInterface
import co.garrelin.washyourhands.homepage.TimeView
import co.garrelin.washyourhands.splash.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialAndSheetTest {
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Index n holds the text and image of page n.
     */
    private val texts = listOf(R.id.tvTutorial1, R.id.tvTutorial2, R.id.tvTutorial3, R.id.tvTutorial4)
    private val images = listOf(R.drawable.tutorial01, R.drawable.tutorial02, R.drawable.tutorial03, R.drawable.tutorial04)

    /** Clicks, then lets the page scroll end: Robolectric draws no frames, so one is drawn here. */
    private fun TutorialActivity.click(view: View) {
        view.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        findViewById<ViewPager>(R.id.vpTutorial).computeScroll()
    }

    private fun TutorialActivity.click(id: Int) = click(findViewById<View>(id))

    /** The current page; checks it shows its own image and only its own text, and which buttons show. */
    private fun TutorialActivity.page(back: Int, next: Int, redirect: Int): View {
        val pager = findViewById<ViewPager>(R.id.vpTutorial)
        val n = pager.currentItem
        // ViewPager keeps neighbouring pages as children too, so the current page is the single
        // child whose own text is visible. single fails on none or several.
        val page = (0 until pager.childCount).map(pager::getChildAt).single { it.findViewById<View>(texts[n]).visibility == View.VISIBLE }
        assertEquals(listOf(n), texts.indices.filter { page.findViewById<View>(texts[it]).visibility == View.VISIBLE })
        // Drawables are compared by the resource id the shadow recorded when each was created.
        assertEquals(shadowOf(ContextCompat.getDrawable(this, images[n])).createdFromResId,
            shadowOf(page.findViewById<ImageView>(R.id.ivTutorial).drawable).createdFromResId)
        assertEquals(listOf(back, next, redirect),
            listOf(R.id.btnBack, R.id.btnNext, R.id.btnRedirectMainPage).map { findViewById<View>(it).visibility })
        return page
    }

    private fun TutorialActivity.assertLeftForHome() {
        assertTrue(App.clientPreferences.isTutorialShowed)
        val home = shadowOf(this).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Masking with the flag checks only CLEAR_TOP, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(isFinishing)
    }

    @Test
    fun tutorialWalksFourPagesThenOpensHome() {
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        looper.idle()
        val (gone, shown) = View.GONE to View.VISIBLE
        // On the first page back and redirect are gone, and clicking the image moves to page 1.
        tutorial.click(tutorial.page(gone, shown, gone).findViewById<View>(R.id.ivTutorial))
        tutorial.page(shown, shown, gone)
        tutorial.click(R.id.btnBack)
        tutorial.page(gone, shown, gone)
        // Three nexts from page 0 reach page 3, the last, where next hides and redirect shows.
        repeat(3) { tutorial.click(R.id.btnNext) }
        tutorial.page(shown, gone, shown)
        // The flag is set only when the tutorial is left.
        assertFalse(App.clientPreferences.isTutorialShowed)
        // performClick runs the listener even though next is hidden on the last page; here the
        // click leaves for home.
        tutorial.click(R.id.btnNext)
        tutorial.assertLeftForHome()

        val again = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        // Redirect is hidden on the first page, but its click still leaves for home at once.
        again.click(R.id.btnRedirectMainPage)
        again.assertLeftForHome()
    }

    @Test
    fun sheetHighlightsLastChoiceAndHandsEachPickToListener() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val picked = mutableListOf<TimeOption>()
        val listener = object : TimeSelectedInterface {
            override fun onTimeSelected(value: TimeOption) {
                picked.add(value)
            }
        }
        for (title in listOf("10", "45")) {
            // The third argument is the option shown as chosen. It is "10" in each round, whatever
            // was picked before.
            val sheet = TimeBottomSheet(host, listener, TimeOption("10", 1, TimeEnum.MIN_10))
            sheet.show(host.supportFragmentManager, "time")
            looper.idle()
            // The options sit in two rows of TimeView children and are flattened in order.
            val options = listOf(R.id.llTimeContainer1, R.id.llTimeContainer2).flatMap { row ->
                sheet.requireView().findViewById<LinearLayout>(row).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TimeView } }
            }
            // Twelve options run from 5 to 60 in steps of 5.
            assertEquals((5..60 step 5).map(Int::toString), options.map { it.findViewById<TextView>(R.id.tvTime).text.toString() })
            val green = ContextCompat.getColor(host, R.color.green)
            // An option whose background is not a ColorDrawable counts as not highlighted.
            assertEquals(listOf("10"), options.filter { (it.findViewById<View>(R.id.llContainer).background as? ColorDrawable)?.color == green }
                .map { it.findViewById<TextView>(R.id.tvTime).text.toString() })

            options.single { it.findViewById<TextView>(R.id.tvTime).text.toString() == title }.performClick()
            looper.idle()
            // Picking an option dismisses the sheet and hands that option to the listener.
            assertFalse(sheet.isAdded)
            assertEquals(title, picked.last().title)
        }
        assertEquals(listOf(TimeEnum.MIN_10, TimeEnum.MIN_45), picked.map { it.timeOption })
    }
}
