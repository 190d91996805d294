/*
 * A RecyclerView adapter that keeps its own item list and takes its layout, holder creation and
 * binding as lambdas. submit diffs a new list against the old one and sends only the changes,
 * while updateItem swaps a single row. sameItem decides which rows are the same item, and equals
 * decides whether a kept row is rebound.
 */
package co.belrabex.hyperkyc.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** A list adapter built from a layout chooser, a view-holder builder and a binder. */
class SimpleRvAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val layoutId: (Int) -> Int,
    private val vhBuilder: (View, Int) -> VH,
    private val binder: (VH, T) -> Unit,
    private val sameItem: (T, T) -> Boolean,
) : RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<T>()
    /**
     * Returns a copy, so callers cannot change the adapter's list behind its back.
     */
    val currentItems: List<T> get() = items.toList()

    fun submit(newItems: List<T>) {
        val old = items.toList()
        items.clear()
        items.addAll(newItems)
        // Rows count as the same item when sameItem accepts them, and they are rebound only if not
        // equal. For example, old [A,B] and new [B,C] removes A, inserts C and keeps B.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(o: Int, n: Int) = sameItem(old[o], newItems[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == newItems[n]
        }).dispatchUpdatesTo(this)
    }

    /** Replaces the first item that [predicate] accepts and redraws its row. */
    fun updateItem(predicate: (T) -> Boolean, item: T) {
        // Only the first match is replaced; with no match, nothing changes.
        val index = items.indexOfFirst(predicate)
        if (index < 0) return
        items[index] = item
        notifyItemChanged(index)
    }

    /**
     * viewType is always 0 here, since getItemViewType is not overridden.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        vhBuilder(LayoutInflater.from(parent.context).inflate(layoutId(viewType), parent, false), viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = binder(holder, items[position])

    override fun getItemCount(): Int = items.size
}
