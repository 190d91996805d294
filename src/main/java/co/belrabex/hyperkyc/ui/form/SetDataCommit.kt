/*
 * Commits the updated list as the dynamic list's data when invoked, ignoring the cause argument.
 */
package co.belrabex.hyperkyc.ui.form

internal class SetDataCommit(
    private val list: FormFragment.DynamicList,
    private val updatedDataList: List<Any>
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        list.dataList = updatedDataList
    }
}
