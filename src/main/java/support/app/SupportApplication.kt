package support.app

import android.app.Application

/** The application base class. */
open class SupportApplication : Application()
