/*
 * Callback that receives the TimeOption the user picks.
 */
package co.garrelin.washyourhands.homepage

import co.garrelin.washyourhands.enum_.TimeOption

interface TimeSelectedInterface {
    fun onTimeSelected(value: TimeOption)
}
