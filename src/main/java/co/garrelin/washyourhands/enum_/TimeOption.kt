/*
 * Immutable pairing of a title and a position with a TimeEnum length.
 */
package co.garrelin.washyourhands.enum_

data class TimeOption (val title: String,
                       val position: Int,
                       val timeOption: TimeEnum){

}
