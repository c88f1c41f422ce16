/*
 * Holds the Application the library needs. install sets it and registers ActivityObserver for
 * lifecycle callbacks, and reading application before install throws.
 */
package dev.calvivik.udytils.android

import android.app.Application

public object Udytils {
    private var applicationReference: Application? = null
    internal val application: Application get() {
        return requireNotNull(applicationReference) {
            "Udytils application is not initialized. Please call Udytils.install(application) in your Application class."
        }
    }

    public fun install(application: Application) {
        // Repeat calls return early, so registration happens once and the first Application is
        // kept.
        if (applicationReference != null) return
        application.registerActivityLifecycleCallbacks(ActivityObserver)
        applicationReference = application
    }
}
