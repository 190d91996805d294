/*
 * A workflow module parsed from the workflow JSON. Its sections hold form components, which nest
 * through subComponents or an items generator and may carry a handler that reloads other
 * components.
 */
package co.belrabex.hyperkyc.data.models

data class WorkflowModule(
    val id: String,
    val type: String,
    val properties: Properties? = null,
) {
    /**
     * The form screen gets one Section at a time to render.
     */
    data class Properties(val sections: List<Section>? = null) {
        /**
         * Components render in list order, top to bottom, in a vertical layout.
         */
        data class Section(val id: String, val components: List<Component>? = null) {
            /** A form component; [type] is one of container, text, list, listV2, fileUpload. */
            data class Component(
                val id: String,
                val type: String,
                val text: String? = null,
                val items: List<Any>? = null,
                val subComponents: List<Component>? = null,
                val itemsGenerator: Component? = null,
                val selectionMode: String? = null,
                val handler: Handler? = null,
            ) {
                /** Reloads the named components with the given properties. */
                data class Handler(
                    val reloadComponents: List<String>? = null,
                    val reloadProperties: ReloadProperties? = null,
                ) {
                    /**
                     * A field left null is not applied, so a reload with only visible set to false
                     * hides its targets but keeps their text and items.
                     */
                    data class ReloadProperties(
                        val text: String? = null,
                        val items: List<Any>? = null,
                        val visible: Boolean? = null,
                    )
                }
            }
        }
    }
}
