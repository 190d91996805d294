/*
 * Click callback that passes its stored list and cell data to the given update function when
 * invoked.
 */
package co.belrabex.hyperkyc.ui.form

internal class ItemGeneratorClick(
    private val list: FormFragment.DynamicList,
    private val cellData: Any,
    private val updateComponentValue: (FormFragment.DynamicList, Any) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        updateComponentValue(list, cellData)
    }
}
