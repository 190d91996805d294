/*
 * Lets JavaScript sign users in with Truecaller OAuth through a promise-based bridge module. On
 * construction the module creates one PKCE verifier and challenge pair, sets up TcSdk with itself
 * as the callback, and registers a listener that passes activity results back to the SDK.
 * authenticate stores the caller's promise, sets state, scopes and challenge, then launches the
 * flow. The result comes back through onActivityResult into the SDK, and from there into onSuccess
 * or onFailure, which resolve the stored promise. Failures are reported as resolved maps with
 * success false, not as rejections.
 */
package com.solrero.pokerbaazi.nativemodules.truecaller

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.truecaller.android.sdk.oAuth.CodeVerifierUtil
import com.truecaller.android.sdk.oAuth.TcOAuthCallback
import com.truecaller.android.sdk.oAuth.TcOAuthData
import com.truecaller.android.sdk.oAuth.TcOAuthError
import com.truecaller.android.sdk.oAuth.TcSdk
import com.truecaller.android.sdk.oAuth.TcSdkOptions
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Objects
import logging.AppLogger

class TrueCallerAuthModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext), TcOAuthCallback {

    private val TAG: String = "TrueCallerAuthModule"
    private val reactContext: ReactApplicationContext = reactContext
    private var promise: Promise? = null
    /**
     * The verifier is made once per module instance, so every authenticate call on this instance
     * sends the same challenge, and onSuccess returns this verifier.
     */
    private val codeVerifier: String
    private val codeChallenge: String?

    init {
        codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()
        codeChallenge = CodeVerifierUtil.getCodeChallenge(codeVerifier)
        initTrueCaller()
        reactContext.addActivityEventListener(
                object : BaseActivityEventListener() {
                    override fun onActivityResult(
                            activity: Activity,
                            requestCode: Int,
                            resultCode: Int,
                            data: Intent?
                    ) {
                        super.onActivityResult(activity, requestCode, resultCode, data)
                        // Only results with request code 100 are passed to the SDK. A host
                        // activity that is not a FragmentActivity throws on the cast, and that
                        // error is logged and dropped.
                        if (requestCode == 100) {
                            try {
                                TcSdk.getInstance()
                                        .onActivityResultObtained(
                                                (activity as FragmentActivity),
                                                requestCode,
                                                resultCode,
                                                data
                                        )
                            } catch (e: Exception) {
                                AppLogger.error(TAG, e.toString())
                            }
                        }
                    }
                }
        )
    }

    private fun initTrueCaller() {
        AppLogger.debug(TAG, "initTrueCaller")
        // This module is passed as the callback, so the SDK reports outcomes to onSuccess and
        // onFailure below; the builder values are passed as they are.
        val sdkoptions: TcSdkOptions =
                TcSdkOptions.Builder(this.reactContext, this)
                        .loginTextPrefix(0)
                        .ctaText(1)
                        .buttonShapeOptions(128)
                        .footerType(4)
                        .build()
        TcSdk.init(sdkoptions)
    }

    // Check if True caller is installed or not
    private fun isTrueCallerUsable(): Boolean {
        // Short-circuits: the result is false if there is no SDK instance, if the OAuth flow is
        // not usable, or if no challenge could be computed.
        return (TcSdk.getInstance() != null &&
                TcSdk.getInstance().isOAuthFlowUsable() &&
                codeChallenge != null)
    }

    @ReactMethod
    fun authenticate(promise: Promise) {
        try {
            if (this.isTrueCallerUsable()) {
                // A fresh random number below 2^130 for each call, written in base 32, which gives
                // at most 26 digits because 130 / 5 = 26.
                val state: String =
                        BigInteger(130, SecureRandom()).toString(32)
                TcSdk.getInstance().setOAuthState(state) // CSRF Security Check
                TcSdk.getInstance().setOAuthScopes(arrayOf<String>("profile", "phone"))
                TcSdk.getInstance().setCodeChallenge(this.codeChallenge)
                // Stored before the flow starts, because the result arrives later through the SDK
                // callbacks rather than from this call.
                this.promise = promise
                // With no current activity, requireNonNull throws, and the catch below rejects the
                // promise.
                TcSdk.getInstance().getAuthorizationCode(Objects.requireNonNull(getCurrentActivity()) as FragmentActivity)
            } else {
                // An unusable SDK resolves with errorCode -1 instead of rejecting, so callers
                // branch on success.
                val map: WritableMap = Arguments.createMap()
                map.putInt("errorCode", -1)
                map.putString("errorMessage", "TrueCaller app not installed or not logged in")
                map.putBoolean("success", false)
                promise.resolve(map)
            }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /**
     * The JavaScript module name is the same as the log tag.
     */
    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun isSDKUsable(promise: Promise) {
        AppLogger.debug(TAG, "isSDKUsable - " + isTrueCallerUsable())
        Arguments.createMap()
        try {
            val usable: Boolean = this.isTrueCallerUsable()
            // Any error while checking resolves false, so this promise never rejects.
            promise.resolve(usable)
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }

    /**
     * Resolves the pending promise with the SDK's own error code and message; if authenticate
     * never stored a promise, nothing is sent.
     */
    override fun onFailure(error: TcOAuthError) {
        AppLogger.debug(TAG, "onFailure - " + error.getErrorCode() + " - " + error.getErrorMessage())
        if (promise != null) {
            val map: WritableMap = Arguments.createMap()
            map.putInt("errorCode", error.getErrorCode())
            map.putString("errorMessage", error.getErrorMessage())
            map.putBoolean("success", false)
            promise?.resolve(map)
        }
    }

    /**
     * The verifier goes back together with the authorization code, so the caller can exchange the
     * code under PKCE; scopesGranted is sent as the list's string form.
     */
    override fun onSuccess(result: TcOAuthData) {
        if (promise != null) {
            val map: WritableMap = Arguments.createMap()
            map.putString("codeVerifier", codeVerifier)
            map.putString("authorizationCode", result.getAuthorizationCode())
            map.putString("scopesGranted", result.getScopesGranted().toString())
            map.putString("state", result.getState())
            map.putBoolean("success", true)
            promise?.resolve(map)
        }
    }

    override fun onVerificationRequired(error: TcOAuthError?) {}
}
