/*
 * Renders the list components of one form section and checks selection. "grid" (type list) builds
 * one text view per item, while the listV2 components show rows in a RecyclerView in single or
 * multiple selection mode. Selecting in grid or single runs a handler that reloads "label" with
 * text built from the selected value, so the label text proves the handler ran. row() waits for
 * the RecyclerView to bind a holder before a row is touched.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.ui.form.FormFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormListTest {
    /**
     * ${'$'} puts a literal dollar sign in the raw string, so the handler text keeps the ${grid}
     * and ${single} placeholders instead of Kotlin templates.
     */
    private val section = """{"id":"s1","components":[
      {"id":"grid","type":"list","items":["A","B"],"itemsGenerator":{"id":"cell","type":"text"},
       "handler":{"reloadComponents":["label"],"reloadProperties":{"text":"Grid: ${'$'}{grid}"}}},
      {"id":"single","type":"listV2","selectionMode":"single","items":["x","y","z"],
       "itemsGenerator":{"id":"row","type":"container","subComponents":[{"id":"rowText","type":"text"}]},
       "handler":{"reloadComponents":["label"],"reloadProperties":{"text":"Picked: ${'$'}{single}"}}},
      {"id":"multi","type":"listV2","selectionMode":"multiple","items":["x","y","z"],
       "itemsGenerator":{"id":"row2","type":"container","subComponents":[{"id":"rowText2","type":"text"}]}},
      {"id":"label","type":"text","text":"none"}]}"""

    /**
     * first throws NoSuchElementException when no component has the id, which fails the test.
     */
    private fun FormFragment.comp(id: String) = compViews.first { it.component.id == id }

    private fun row(list: View, position: Int): View {
        // findViewHolderForAdapterPosition returns null until that row is laid out, and pumping
        // the looper lets layout run.
        pumpUntil { (list as RecyclerView).findViewHolderForAdapterPosition(position) != null }
        return (list as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsRenderTheirItemsAndSelect() {
        val form = showForm(section)
        val grid = form.comp("grid") as FormFragment.DynamicList
        // The grid's data arrives after the form is shown, so both items are awaited before its
        // views are read.
        pumpUntil { grid.dataList.size == 2 }
        val label = form.comp("label").view as TextView
        assertEquals(listOf("A", "B"), grid.localCompList.map { (it.view as TextView).text.toString() })
        grid.localCompList[1].view.performClick()
        pumpUntil { label.text == "Grid: B" }

        val single = form.comp("single")
        val secondRow = row(single.view, 1)
        // The row's first child is the generated container, and that container's first child is
        // the rowText view. At position 1 it shows "y".
        assertEquals("y", ((secondRow as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup)
            .getChildAt(0).let { (it as TextView).text.toString() })
        secondRow.performClick()
        // The value is set as soon as the row is clicked. The label change is awaited separately
        // because it goes through the handler.
        assertEquals("y", single.value)
        pumpUntil { label.text == "Picked: y" }

        val multi = form.comp("multi")
        row(multi.view, 0).performClick()
        row(multi.view, 2).performClick()
        // In multiple mode the clicks add up. The value lists the selected items, here x and z.
        assertEquals(listOf("x", "z"), multi.value)
    }

    @Test
    fun aListAcrossTheFoldGetsItsRows() {
        // Eight text lines above push the list further down the form.
        val texts = (1..8).joinToString(",") { """{"id":"t$it","type":"text","text":"line $it"}""" }
        val form = showForm("""{"id":"s2","components":[$texts,{"id":"low","type":"listV2","items":["x","y","z"],
          "itemsGenerator":{"id":"r","type":"container","subComponents":[{"id":"rt","type":"text"}]}}]}""")
        val list = form.comp("low").view
        pumpUntil { list.height > 0 }
        // The list must start within the height of the fragment's view.
        assertTrue(list.top < form.requireView().height)
        form.requireView().scrollTo(0, list.top)
        // row() times out unless the third row gets a view holder after the scroll.
        row(list, 2)
    }
}
