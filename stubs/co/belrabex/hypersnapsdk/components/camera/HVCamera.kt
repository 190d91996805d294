// Stand-in (device): the capture camera. It hands back a small image file, and a fixed barcode.
package co.belrabex.hypersnapsdk.components.camera

import java.io.File

object HVCamera {
    // A 1x1 grey PNG.
    private val PNG = byteArrayOf(
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 8, 0,
        0, 0, 0, 58, 126, -101, 85, 0, 0, 0, 10, 73, 68, 65, 84, 120, -38, 99, 104, 0, 0, 0, -126,
        0, -127, 76, 23, -41, -33, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    )

    fun capture(dir: File, name: String): File {
        dir.mkdirs()
        return File(dir, "$name.png").apply { writeBytes(PNG) }
    }

    fun scanBarcode(): String? = "KYC0000000001"
}
