package co.belrabex.hyperkyc.ui.form

import android.app.Application
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import co.belrabex.hyperkyc.databinding.HkRvItemFormListBinding
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.Margin
import co.belrabex.hyperkyc.utils.extensions.dp
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger

/**
 * Builds the view holder for each dynamic list row, used as the list's View and view type to ItemVH
 * factory.
 */
class DynamicListItemBuilder(
    private val dynamicList: FormFragment.DynamicListV2,
    private val fragment: FormFragment
) : (View, Int) -> FormFragment.DynamicListV2.ItemVH {

    override fun invoke(itemView: View, viewType: Int): FormFragment.DynamicListV2.ItemVH {
        val logMessage = "loadData: vhBuilder called"
        HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "${logTag()} - $logMessage ")
        // The Logcat line prints only in non-release debug builds whose host package contains
        // "co.belrabex"; the HyperLogger line above always runs.
        if (!isRelease()) {
            // Package name of the host app, empty when it cannot be resolved
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (isDebug() && packageName.contains("co.belrabex")) {
                Log.println(Log.DEBUG, logTag(), "$logMessage ")
            }
        }
        val binding = HkRvItemFormListBinding.bind(itemView)


        // Generate the views from itemsGenerator
        val itemCompView = binding.root.run {
            // itemsGenerator and its subComponents must be non-null, or the !! calls throw
            // NullPointerException.
            val comp = fragment.createComponent(
                this,
                dynamicList.component.itemsGenerator!!
            )
            comp.render(Margin(bottom = 12.dp))
            // The generator component's view must be a LinearLayout, or this cast throws
            // ClassCastException.
            val parentLayout = comp.view as LinearLayout

            val createdComps = fragment.createComponents(
                parentLayout,
                dynamicList.component.itemsGenerator!!.subComponents!!
            )
            fragment.renderAll(createdComps, Margin(bottom = 12.dp))

            // Keeps the rendered children on the container component so they stay reachable from
            // it.
            comp.childCompViews = createdComps
            comp
        }

        return dynamicList.ItemVH(binding, itemCompView)
    }

    // Log tag: simple name of the calling class without anonymous suffixes,
    // cut to 23 characters below API 26
    private fun logTag(): String {
        // Falls back to DynamicListV2's canonical name, then "N/A", when no stack frame or name is
        // available.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: FormFragment.DynamicListV2::class.java.canonicalName
            ?: "N/A"
        val matcher = ANON_CLASS_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // On API levels below 26, a 30-character name keeps only its first 23 characters.
        if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
