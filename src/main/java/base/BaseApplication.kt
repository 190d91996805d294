package base

import android.app.Application

/** The application base that the app's MainApplication builds on. */
open class BaseApplication : Application()
