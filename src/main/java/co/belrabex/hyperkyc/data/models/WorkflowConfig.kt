/*
 * A workflow's id and modules; the loading screen matches prefetches by id.
 */
package co.belrabex.hyperkyc.data.models

data class WorkflowConfig(
    val workflowId: String,
    val modules: List<WorkflowModule>? = null,
)
