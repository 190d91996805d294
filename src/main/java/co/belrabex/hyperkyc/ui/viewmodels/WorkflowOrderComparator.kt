package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.KycDocument

// Orders documents by their position in the workflow; ids without a position sort first.
class WorkflowOrderComparator(private val orderById: Map<String, Int>) : Comparator<KycDocument> {
    /**
     * Unmapped ids sort first because compareValues ranks null below any Int; ties compare equal.
     */
    override fun compare(o: KycDocument, o1: KycDocument): Int {
        val orderIdLeft = orderById[o.id]
        val orderIdRight = orderById[o1.id]
        return compareValues(orderIdLeft, orderIdRight)
    }
}
