// Stand-in (device): the NFC reader. It hands back the data of one fixed tag.
package co.belrabex.hypersnapsdk.components.nfc

object HVNfcReader {
    fun read(): Map<String, String> = mapOf("uid" to "04A224B2C35E80", "tech" to "IsoDep")
}
