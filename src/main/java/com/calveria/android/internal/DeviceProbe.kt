package com.calveria.android.internal

/** The device checks live in Insights; DeviceProbe is the name the collectors call them by. */
typealias DeviceProbe = Insights
