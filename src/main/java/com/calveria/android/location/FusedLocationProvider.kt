/*
 * Adds no members of its own; its three constructor arguments pass unchanged to
 * BaseLocationProvider, which supplies all behaviour.
 */
package com.calveria.android.location

import android.content.Context
import com.calveria.android.diskspace.StunClient
import com.calveria.android.internal.NativeUtils

class FusedLocationProvider(
    context: Context,
    nativeUtils: NativeUtils,
    stunClient: StunClient
) : BaseLocationProvider(context, nativeUtils, stunClient)
