/*
 * Supplies the four tutorial pages to a ViewPager. For each position instantiateItem inflates one
 * layout, shows only the text view whose index matches, sets the matching image and wires the
 * image to the listener given by the activity. Each page view is itself the key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package co.garrelin.washyourhands.splash

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import co.garrelin.washyourhands.R

class ViewPagerAdapter(private val context: Context, private val listener: View.OnClickListener) : PagerAdapter() {
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent; the view is attached to the container explicitly further
        // down.
        val view = inflater.inflate(R.layout.item_tutorial, null)

        val imageView = view.findViewById<ImageView>(R.id.ivTutorial)
        // One text view per page, in page order, so index i holds the text for position i.
        val textViews = listOf<TextView>(view.findViewById(R.id.tvTutorial1),
            view.findViewById(R.id.tvTutorial2),
            view.findViewById(R.id.tvTutorial3),
            view.findViewById(R.id.tvTutorial4)
        )

        // Only the text for the current page is shown
        textViews.forEachIndexed { index, textView ->
            if (index == position) {
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }

        imageView.setOnClickListener {
            listener.onClick(it)
        }

        // Example: position 2 shows tvTutorial3 and image tutorial03.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, getImageAt(position)))

        container.addView(view)

        return view
    }

    @DrawableRes
    private fun getImageAt(position: Int): Int {
        // Positions outside 0 to 3 keep this first image.
        var id = R.drawable.tutorial01
        when (position) {
             0 -> { id = R.drawable.tutorial01 }
             1 -> { id = R.drawable.tutorial02 }
             2 -> { id = R.drawable.tutorial03 }
             3 -> { id = R.drawable.tutorial04 }
        }

        return id
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // Fixed at four, matching the four text views and images per page.
        return 4
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
