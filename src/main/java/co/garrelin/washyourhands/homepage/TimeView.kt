package co.garrelin.washyourhands.homepage

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.enum_.TimeOption
import co.garrelin.washyourhands.interface_.OnItemClick

/**
 * selected defaults to false, and it only affects the colours set when the view is built.
 */
class TimeView(
    private val c: Context,
    private val option: TimeOption,
    private val selected: Boolean = false,
    private val listener: OnItemClick
) : LinearLayout(c) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater: LayoutInflater = LayoutInflater.from(c)
        // Passing this as the root attaches the layout's views inside this LinearLayout.
        inflater.inflate(R.layout.item_time, this)

            findViewById<TextView>(R.id.tvTime).let {
                it.text = option.title
            }

        // The selected option gets a green background; the others get white text.
        if (selected) {
            findViewById<LinearLayout>(R.id.llContainer).let {
                it.setBackgroundColor(context.resources.getColor(R.color.green))
            }
        } else {
            findViewById<TextView>(R.id.tvTime).let {
                it.setTextColor(context.resources.getColor(R.color.white))
            }
        }

        // The whole view is clickable. It reports option.position, which runs 0–11 across both
        // rows; TimeBottomSheet turns it into its per-row index.
        this.setOnClickListener {
            listener.onItemClicked(option.position)
        }
    }
}
