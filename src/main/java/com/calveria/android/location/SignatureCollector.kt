package com.calveria.android.location

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.text.TextUtils
import com.calveria.android.hashing.Hasher
import com.calveria.android.logging.ErrorReporter
import java.util.ArrayList

internal class SignatureCollector(private val context: Context) {

    fun collect(): String {
        val hashes = ArrayList<String>()
        var signers: Array<Signature?>?
        try {
            signers = null
            val packageManager = context.packageManager
            val packageName = context.packageName
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    signers = packageInfo.signingInfo?.apkContentsSigners
                } catch (e: Throwable) {
                    ErrorReporter.forTag(DeviceDataCollector.TAG).report(e)
                    return ""
                }
            }
            if (signers == null) {
                signers = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            }
            if (signers != null) {
                for (signature in signers) {
                    val hash = Hasher.hash(signature!!.toByteArray(), DeviceDataCollector.TAG)
                    if (!TextUtils.isEmpty(hash)) {
                        hashes.add(hash)
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.forTag(DeviceDataCollector.TAG).report(e)
            return ""
        }
        return TextUtils.join(",", hashes)
    }
}
