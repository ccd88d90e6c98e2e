/*
 * Callback contract with overloads receiving either a string value or a position.
 */
package co.garrelin.washyourhands.interface_

interface OnItemClick {
    fun onItemClicked(value: String)
    fun onItemClicked(position: Int)
}
