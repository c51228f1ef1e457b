package com.jaldavan.npf.sdk.core

import android.app.Application

/**
 * The SDK's services for the app. INSTANCE is the one the app uses; its initialize takes the
 * Application once, before any service is asked for, and keeps it.
 */
interface AppServices {
    companion object INSTANCE {
        @Volatile
        private var application: Application? = null

        /**
         * Synchronized over a volatile field, so only the first Application given is kept and
         * later calls are ignored.
         */
        @Synchronized
        fun initialize(application: Application) {
            if (this.application == null) {
                this.application = application
            }
        }
    }
}
