package co.belrabex.hyperkyc.utils

import co.belrabex.hyperkyc.data.models.WorkflowConfig

/** Holds the JSON configs that the form and web screens read. */
object FormWebViewDriver {
    class JsonConfigStore {
        @Volatile
        var workflowConfig: WorkflowConfig? = null
    }

    val jsonConfigStore = JsonConfigStore()
}
