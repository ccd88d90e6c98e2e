/*
 * One interval entry: a label, a TimeEnum length and a mutable selected flag.
 */
package co.garrelin.washyourhands.enum_

data class TimeIntervalItem(var text: String,
                            var timeEnum: TimeEnum,
                            var isSelected: Boolean)
