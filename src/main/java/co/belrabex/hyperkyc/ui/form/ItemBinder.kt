/*
 * Binds each dynamic list row; on its click callback it records the clicked item as the list's
 * value according to the selection mode, then passes the item click handler, when set, to
 * processHandler.
 */
package co.belrabex.hyperkyc.ui.form

class ItemBinder(private val dynamicList: FormFragment.DynamicListV2) : (FormFragment.DynamicListV2.ItemVH, Any) -> Unit {


    override fun invoke(
        holder: FormFragment.DynamicListV2.ItemVH,
        item: Any
    ) {
        holder.bind(item) {
            val index = holder.adapterPosition
            // Any other mode leaves the value unchanged; "multiple" appends to the current list,
            // or starts a fresh one.
            when(dynamicList.component.selectionMode){
                "single" -> {
                    dynamicList.updateValue(dynamicList.dataList[index])
                }
                "multiple" -> {
                    ((dynamicList.value as? MutableList<Any>) ?: ArrayList())
                        .also { it.add(dynamicList.dataList[index]) }
                        .also { dynamicList.updateValue(it) }
                }
            }

            dynamicList.itemOnClickHandler
                ?.also { dynamicList.processHandler(it) }
        }
    }


}
