/*
 * Binds a list of TimeIntervalItem to rows, each with a checkbox and a label, and reports clicks
 * by adapter position to listener. The adapter never writes isSelected back. The owner of timeList
 * must update the items and notify the adapter to keep the checkboxes in sync.
 */
package co.garrelin.washyourhands.homepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.enum_.TimeIntervalItem
import co.garrelin.washyourhands.interface_.OnItemClick

class TimeIntervalRecyclerAdapter(
    val context: Context,
    private val timeList: List<TimeIntervalItem>,
    var listener: OnItemClick
) : RecyclerView.Adapter<TimeIntervalRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_time_new, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return timeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val timeIntervalItem = timeList[position]
        // The checked state is set on every bind because recycled holders keep the state of the
        // row they showed before.
        holder.cbTimeInterval.isChecked = timeIntervalItem.isSelected
        // The label is the item text, a space, then the short-minute string, for example "15"
        // followed by that suffix.
        holder.tvTimeIntervalText.text = timeIntervalItem.text + " " + context.getString(R.string.text_minute_short)
        // The checkbox and the whole row report the same position, so a click on either one has
        // the same effect.
        holder.cbTimeInterval.setOnClickListener { listener.onItemClicked(position) }
        holder.llTimeIntervalContainer.setOnClickListener { listener.onItemClicked(position) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llTimeIntervalContainer: LinearLayout
        var cbTimeInterval: CheckBox
        val tvTimeIntervalText: TextView

        init {
            llTimeIntervalContainer = itemView.findViewById(R.id.llTimeIntervalContainer)
            cbTimeInterval = itemView.findViewById(R.id.cbTimeInterval)
            tvTimeIntervalText = itemView.findViewById(R.id.tvTimeIntervalText)
        }
    }
}
