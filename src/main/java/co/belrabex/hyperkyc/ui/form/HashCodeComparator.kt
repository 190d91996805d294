/*
 * Treats two list items as the same whenever their hash codes are equal.
 */
package co.belrabex.hyperkyc.ui.form

object HashCodeComparator : (Any, Any) -> Boolean{
    override fun invoke(oldItem: Any, newItem: Any) = oldItem.hashCode() == newItem.hashCode()
}
