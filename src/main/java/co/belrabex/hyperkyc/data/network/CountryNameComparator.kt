package co.belrabex.hyperkyc.data.network

import co.belrabex.hyperkyc.data.models.KycCountry

/**
 * Every element must be a KycCountry, or the cast throws ClassCastException.
 */
class CountryNameComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as KycCountry).name, (second as KycCountry).name)
    }
}
