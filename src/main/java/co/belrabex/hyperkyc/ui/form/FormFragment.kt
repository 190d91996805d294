/*
 * Renders one form section from JSON. Each component becomes a view in a vertical layout inside a
 * scroll view, containers recurse into their subcomponents, and every built component goes into
 * the flat compViews list. That list is the shared state: values() reads it on submit, variable
 * injection looks ids up in it, and handlers find their reload targets in it. Handler reloads and
 * list loads run as coroutines on the view's lifecycle scope. A single file picker is shared, and
 * pickingFor routes its result to the upload that launched it.
 */
package co.belrabex.hyperkyc.ui.form

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component.Handler
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component.Handler.ReloadProperties
import co.belrabex.hyperkyc.databinding.HkRvItemFormListBinding
import co.belrabex.hyperkyc.ui.custom.DynamicListGridLayout
import co.belrabex.hyperkyc.ui.custom.SimpleRvAdapter
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import co.belrabex.hyperkyc.utils.extensions.Margin
import co.belrabex.hyperkyc.utils.extensions.dp
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hyperkyc.utils.extensions.onUI
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch

/** A form section: renders its components (given as [ARG_SECTION] JSON) and runs their handlers. */
class FormFragment : Fragment() {

    /**
     * Holds every component built here, nested ones included, in build order. Ids are not unique
     * keys, so injection takes the first match while handlers update all matches.
     */
    val compViews = mutableListOf<CompView<out View, out Any>>()
    /**
     * requireContext throws when the fragment is not attached, so read this only while it is.
     */
    val contentResolver: ContentResolver get() = requireContext().contentResolver
    private val formFilesDir: File get() = File(requireContext().filesDir, "hk_form_files")
    /**
     * A FileUpload sets this just before it launches the picker, and the result goes to that
     * upload. While it is null, a result is dropped.
     */
    private var pickingFor: FileUpload? = null
    /**
     * The picker is registered as a field so it exists before the fragment is created.
     * GetMultipleContents returns an empty list when the user backs out.
     */
    private val filePicker =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> pickingFor?.onFilesPicked(uris) }

    // The form scrolls, and measures its child with no height hint, so that lists at or below the fold get all their rows.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NestedScrollView(requireContext()).apply {
            // This vertical layout is child 0, which onViewCreated takes as the form.
            addView(LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL })
        }

    /** Builds the section; its submit button hands [values] on as the fragment result keyed by the tag. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The section is parsed from the arguments set by newInstance. Arguments are kept, so a
        // recreated fragment rebuilds the same section.
        val section = Gson().fromJson(requireArguments().getString(ARG_SECTION), Section::class.java)
        // The casts rely on onCreateView's scroll view holding the form layout as its only child.
        val form = (view as NestedScrollView).getChildAt(0) as LinearLayout
        build(form, section.components.orEmpty())
        // The button is added after all components, so it is last in the form.
        form.addView(Button(requireContext()).apply {
            id = R.id.hk_form_submit
            setText(R.string.hk_submit)
            setOnClickListener {
                // Values are read at click time, so the latest selections and uploads are sent, as
                // one JSON string under RESULT_VALUES.
                val result = Bundle().apply { putString(RESULT_VALUES, Gson().toJson(values())) }
                // Listeners must use the fragment's tag as the key; a fragment added without a tag
                // posts under the empty string.
                parentFragmentManager.setFragmentResult(this@FormFragment.tag.orEmpty(), result)
            }
        })
    }

    /** The values of the components that have one, by component id. */
    fun values(): Map<String, Any> = compViews.mapNotNull { c -> c.value?.let { c.component.id to it } }.toMap()

    /**
     * Builds level by level: a level's components are created, registered and rendered before any
     * container's children exist. So a text rendered here does not yet see the values of
     * components built later. Each container keeps its children for bindData.
     */
    private fun build(parent: LinearLayout, components: List<Component>): List<CompView<out View, out Any>> =
        createComponents(parent, components).also { created ->
            compViews.addAll(created)
            // Every component gets a 12dp bottom margin; render sets only the top and bottom
            // margins.
            renderAll(created, Margin(bottom = 12.dp))
            created.filterIsInstance<Container>().forEach {
                it.childCompViews = build(it.view, it.component.subComponents.orEmpty())
            }
        }

    /**
     * Any type other than the four named, "text" included, becomes a Text. The view is attached at
     * once, so render finds its layout params.
     */
    fun createComponent(parent: ViewGroup, component: Component): CompView<out View, out Any> {
        val compView = when (component.type) {
            "container" -> Container(component)
            "list" -> DynamicList(component)
            "listV2" -> DynamicListV2(component)
            "fileUpload" -> FileUpload(component)
            else -> Text(component)
        }
        parent.addView(compView.view)
        return compView
    }

    fun createComponents(parent: LinearLayout, components: List<Component>): List<CompView<out View, out Any>> =
        components.map { createComponent(parent, it) }

    fun renderAll(compViews: List<CompView<out View, out Any>>, margin: Margin) {
        compViews.forEach { it.render(margin) }
    }

    /** Replaces each `${id}` with the value of the component with that id. */
    fun stringInjectFromVariables(text: String): String =
        VARIABLE.replace(text) { match ->
            when (val value = compViews.firstOrNull { it.component.id == match.groupValues[1] }?.value) {
                // For example, with city set to "Pune", "From ${city}" gives "From Pune", and a
                // list value ["a","b"] gives "a, b". An unknown id or an unset value gives an
                // empty string.
                null -> ""
                is List<*> -> value.joinToString(", ")
                else -> value.toString()
            }
        }

    /**
     * The class is inner, so each component view reaches the fragment's compViews, context and
     * view lifecycle. value stays null until updateValue, and values() skips it while it is null.
     */
    open inner class CompView<V : View, T : Any>(val component: Component, val view: V) {
        var value: T? = null
        var childCompViews: List<CompView<out View, out Any>> = emptyList()

        /**
         * Only views whose parent gave them margin params are changed. Reassigning layoutParams
         * makes the new margins take effect.
         */
        open fun render(margin: Margin) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = margin.top
                it.bottomMargin = margin.bottom
                view.layoutParams = it
            }
        }

        /**
         * A null visible leaves visibility as it is; false uses GONE, so the view frees its space
         * too.
         */
        open fun updateComponent(properties: ReloadProperties) {
            properties.visible?.let { view.visibility = if (it) View.VISIBLE else View.GONE }
        }

        /** Shows one data item of a list. */
        open fun bindData(data: Any) {}

        fun updateValue(newValue: T) {
            value = newValue
        }

        /**
         * Nothing happens without reloadProperties, even when targets are named. Every component
         * with a target id is updated, each in a launch on the view lifecycle scope, so an update
         * is dropped if the view is destroyed first.
         */
        fun processHandler(handler: Handler) {
            val properties = handler.reloadProperties ?: return
            handler.reloadComponents.orEmpty().forEach { id ->
                compViews.filter { it.component.id == id }.forEach { target ->
                    viewLifecycleOwner.lifecycleScope.launch { target.updateComponentOnMain(properties) }
                }
            }
        }
    }

    /**
     * Also the fallback for unknown component types.
     */
    inner class Text(component: Component) : CompView<TextView, String>(component, TextView(requireContext())) {
        override fun render(margin: Margin) {
            super.render(margin)
            // Variables are injected only at render and on a text reload, not on later value
            // changes.
            view.text = InjectVariables(this@FormFragment)(component.text.orEmpty())
        }

        override fun updateComponent(properties: ReloadProperties) {
            super.updateComponent(properties)
            properties.text?.let { view.text = InjectVariables(this@FormFragment)(it) }
        }

        override fun bindData(data: Any) {
            // As a list cell, it shows the item through toString.
            view.text = data.toString()
        }
    }

    inner class Container(component: Component) :
        CompView<LinearLayout, Any>(component, LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }) {
        override fun bindData(data: Any) {
            // Each child gets the same item, so one generated cell shows one item across all its
            // parts.
            childCompViews.forEach { it.bindData(data) }
        }
    }

    /** A grid with one cell, built from the items generator, per data item. */
    inner class DynamicList(component: Component) :
        CompView<DynamicListGridLayout, Any>(component, DynamicListGridLayout(requireContext())) {
        val localCompList = mutableListOf<CompView<out View, out Any>>()
        var dataList: List<Any> = emptyList()

        override fun render(margin: Margin) {
            super.render(margin)
            setData(component.items.orEmpty())
        }

        override fun updateComponent(properties: ReloadProperties) {
            super.updateComponent(properties)
            // A reload with items replaces the data; without items, the existing cells are
            // reloaded instead.
            val items = properties.items
            if (items != null) setData(items)
            else viewLifecycleOwner.lifecycleScope.launch { reloadAllChildren() }
        }

        fun setData(updatedDataList: List<Any>) {
            // Old cell views and the local list are cleared at once, and compViews loses the
            // entries DynamicListSetDataFilter picks.
            view.removeAllViews()
            compViews.removeAll(DynamicListSetDataFilter(this))
            localCompList.clear()
            // New cells are built in a coroutine. The completion handler runs when it ends,
            // whether it finished or was cancelled.
            viewLifecycleOwner.lifecycleScope.launch { setDataLoop(this, this@FormFragment, updatedDataList) }
                .invokeOnCompletion(SetDataCommit(this, updatedDataList))
        }

        suspend fun reloadComp(compView: CompView<out View, out Any>, data: Any) {
            onUI { compView.bindData(data) }
        }

        fun setItemGeneratorClickHandler(compView: CompView<out View, out Any>, data: Any) {
            // This replaces any earlier listener on the cell. A click hands the item and
            // updateComponentValue to ItemGeneratorClick.
            compView.view.setOnClickListener { ItemGeneratorClick(this, data, ::updateComponentValue)() }
        }

        private fun updateComponentValue(list: DynamicList, newValue: Any) {
            // The value is stored before the handler runs, so the components it reloads read the
            // new selection.
            list.updateValue(newValue)
            list.component.handler?.let { list.processHandler(it) }
        }
    }

    /** A recycler list of the data items; a click selects an item (single or multiple). */
    inner class DynamicListV2(component: Component) :
        CompView<RecyclerView, Any>(component, RecyclerView(requireContext())) {
        var dataList: List<Any> = emptyList()
        val itemOnClickHandler: Handler? get() = component.handler
        /**
         * The adapter is declared before init, so it already exists when init attaches it.
         */
        private val adapter = SimpleRvAdapter(
            LoadDataLayoutId, DynamicListItemBuilder(this, this@FormFragment), ItemBinder(this), HashCodeComparator
        )

        init {
            view.layoutManager = LinearLayoutManager(requireContext())
            view.adapter = adapter
        }

        override fun render(margin: Margin) {
            super.render(margin)
            loadData(component.items.orEmpty())
        }

        override fun updateComponent(properties: ReloadProperties) {
            super.updateComponent(properties)
            // Only items are applied here: a reload's text has no effect, and super handles
            // visible.
            properties.items?.let { loadData(it) }
        }

        private fun loadData(items: List<Any>) {
            // dataList is set before the diff, so it matches what the adapter shows.
            dataList = items
            adapter.submit(items)
        }

        inner class ItemVH(
            private val binding: HkRvItemFormListBinding,
            private val compView: CompView<out View, out Any>,
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * The listener is set on each bind, so a recycled row's click belongs to its current
             * item.
             */
            fun bind(item: Any, onClick: () -> Unit) {
                compView.bindData(item)
                binding.root.setOnClickListener { onClick() }
            }
        }
    }

    /** Picks files, copies them into the form's folder and lists them with their state. */
    inner class FileUpload(component: Component) :
        CompView<LinearLayout, List<PickedFile>>(component, LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }) {
        // simple_list_item_1's root is a TextView, which the binder casts to; rows are keyed by
        // URI.
        val pickedFilesRvAdapter = SimpleRvAdapter<PickedFile, RecyclerView.ViewHolder>(
            layoutId = { android.R.layout.simple_list_item_1 },
            vhBuilder = { v, _ -> object : RecyclerView.ViewHolder(v) {} },
            binder = { holder, file -> (holder.itemView as TextView).text = "${file.name} ${stateText(file.state)}" },
            sameItem = { a, b -> a.uri == b.uri },
        )

        init {
            view.addView(Button(requireContext()).apply {
                setText(R.string.hk_pick_files)
                setOnClickListener {
                    // This claims the shared picker so its result comes back to this upload.
                    pickingFor = this@FileUpload
                    filePicker.launch("*/*")
                }
            })
            view.addView(RecyclerView(requireContext()).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = pickedFilesRvAdapter
            })
        }

        // Null shows as pending "…", Success as a check mark, and Error as its message or nothing.
        private fun stateText(state: PickedFile.State?): String = when (state) {
            null -> "…"
            PickedFile.State.Success -> "✓"
            is PickedFile.State.Error -> state.message.orEmpty()
        }

        /** The picker's result: each file is copied, then its row shows success or the error. */
        fun onFilesPicked(uris: List<Uri>) {
            if (IsEmptyPredicate(uris)) return
            // New rows start with no state, so they show as pending.
            val files = uris.map { PickedFile(displayName(it), it) }
            // New files are appended; earlier picks stay in the list.
            pickedFilesRvAdapter.submit(pickedFilesRvAdapter.currentItems + files)
            // currentItems is a copy, so the value is the list as of this pick.
            updateValue(pickedFilesRvAdapter.currentItems)
            // Each file is copied in its own coroutine, so a failure marks only its own row and
            // the other copies go on.
            files.forEach { file ->
                viewLifecycleOwner.lifecycleScope.launch {
                    runCatching { onIO { copyPickedFile(formFilesDir, file, this@FormFragment) } }
                        .onSuccess { markPickedFileSuccess(file) }
                        .onFailure { markPickedFileError(file, it) }
                    // This runs after either outcome, so the row leaves pending whether the copy
                    // worked or not.
                    refreshPickedFileItem(this@FileUpload, file)
                }
            }
        }

        private fun displayName(uri: Uri): String? =
            runCatching {
                contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            }.getOrNull() ?: uri.lastPathSegment
    }

    companion object {
        const val ARG_SECTION = "section"
        const val RESULT_VALUES = "values"
        /**
         * Matches ${id} where the id has letters, digits, underscores, dots or dashes, and group 1
         * is the id. Other text, such as ${a b}, is left as it is.
         */
        private val VARIABLE = Regex("\\$\\{([\\w.-]+)\\}")

        /**
         * Use this instead of the constructor, so ARG_SECTION is set; requireArguments in
         * onViewCreated throws without arguments.
         */
        fun newInstance(section: Section): FormFragment = FormFragment().apply {
            arguments = Bundle().apply { putString(ARG_SECTION, Gson().toJson(section)) }
        }
    }
}
