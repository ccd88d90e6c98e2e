/*
 * Shows twelve TimeOption choices as a bottom-sheet dialog in two rows and reports the picked one
 * to the caller. Android calls onCreate, onCreateView and then onViewCreated in that order.
 * onViewCreated builds one TimeView per option and marks the one whose title matches
 * lastSelectedOption. A click on a TimeView comes back with its option position. The sheet maps
 * that position to a TimeOption in its own onTimeSelected, which closes the dialog and then passes
 * the option to listener.
 */
package co.garrelin.washyourhands.homepage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import co.garrelin.washyourhands.R
import co.garrelin.washyourhands.enum_.TimeEnum
import co.garrelin.washyourhands.enum_.TimeOption
import co.garrelin.washyourhands.interface_.OnItemClick

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The context is used only while building the two option lists, to resolve each title string.
 */
class TimeBottomSheet(
    context: Context,
    private val listener: TimeSelectedInterface,
    private val lastSelectedOption: TimeOption?
) : BottomSheetDialogFragment(), TimeSelectedInterface {

    /**
     * In the first row, each option's position is 0–5 and equals its index in this list. The
     * second row continues with positions 6–11, so its index is the position less this list's size.
     */
    val optionList1 = listOf(
        TimeOption(
            context.getString(R.string.min_5),
            0,
            TimeEnum.MIN_5,
        ),
        TimeOption(
            context.getString(R.string.min_10),
            1,
            TimeEnum.MIN_10
        ),
        TimeOption(
            context.getString(R.string.min_15),
            2,
            TimeEnum.MIN_15
        ),
        TimeOption(
            context.getString(R.string.min_20),
            3,
            TimeEnum.MIN_20
        ),
        TimeOption(
            context.getString(R.string.min_25),
            4,
            TimeEnum.MIN_25
        ),
        TimeOption(
            context.getString(R.string.min_30),
            5,
            TimeEnum.MIN_30
        )
    )

    val optionList2 = listOf(
        TimeOption(
            context.getString(R.string.min_35),
            6,
            TimeEnum.MIN_35,
        ),
        TimeOption(
            context.getString(R.string.min_40),
            7,
            TimeEnum.MIN_40
        ),
        TimeOption(
            context.getString(R.string.min_45),
            8,
            TimeEnum.MIN_45
        ),
        TimeOption(
            context.getString(R.string.min_50),
            9,
            TimeEnum.MIN_50
        ),
        TimeOption(
            context.getString(R.string.min_55),
            10,
            TimeEnum.MIN_55
        ),
        TimeOption(
            context.getString(R.string.min_60),
            11,
            TimeEnum.MIN_60
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, or the sheet would not use
        // AppBottomSheetDialogTheme.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Options are matched to lastSelectedOption by title, not by position. When
        // lastSelectedOption is null, no TimeView is marked.
        optionList1.forEach {
            requireView().findViewById<LinearLayout>(R.id.llTimeContainer1)
                .addView(TimeView(
                    context!!,
                    it,
                    lastSelectedOption?.title == it.title,
                    (object : OnItemClick {
                        override fun onItemClicked(position: Int) {
                            // In this row, position equals the list index, so position 3 selects
                            // optionList1[3].
                            onTimeSelected(optionList1[position])
                        }

                        override fun onItemClicked(value: String) {}
                    })
                ))
        }

        optionList2.forEach {
            requireView().findViewById<LinearLayout>(R.id.llTimeContainer2)
                .addView(TimeView(
                    context!!,
                    it,
                    lastSelectedOption?.title == it.title,
                    (object : OnItemClick {
                        override fun onItemClicked(position: Int) {
                            // Positions in this row start after the first row's six options, so
                            // position 8 becomes 8 − 6 = 2, which is optionList2[2].
                            onTimeSelected(optionList2[position - optionList1.size])
                        }

                        override fun onItemClicked(value: String) {}
                    })
                ))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.dialog_time_selection, container, false)
    }

    override fun onTimeSelected(value: TimeOption) {
        // The sheet is dismissed before the listener runs, so a listener that opens another dialog
        // does not stack it on this sheet.
        dismiss()
        listener.onTimeSelected(value)
    }
}
