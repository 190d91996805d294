package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.KycDocument

// Orders documents by their position in the workflow; ids without a position sort first.
class WorkflowOrderComparator(private val orderById: Map<String, Int>) : Comparator<KycDocument> {
    /**
     * Unmapped ids sort first because compareValues ranks null below any Int; ties compare equal.
     */
    override fun compare(first: KycDocument, second: KycDocument): Int {
        val orderIdLeft = orderById[first.id]
        val orderIdRight = orderById[second.id]
        return compareValues(orderIdLeft, orderIdRight)
    }
}
