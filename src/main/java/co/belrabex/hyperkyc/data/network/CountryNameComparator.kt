/*
 * Supplies a Comparator that ranks countries by the natural order of their name values, through
 * compareValues.
 */
package co.belrabex.hyperkyc.data.network

import co.belrabex.hyperkyc.data.models.KycCountry

/**
 * Orders countries by name.
 */
class CountryNameComparator : Comparator<KycCountry> {
    override fun compare(first: KycCountry, second: KycCountry): Int {
        return compareValues(first.name, second.name)
    }
}
