// Stand-in for Google's Mobile Ads SDK, an ad service: initialize reports completion.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    var initialized = false

    fun initialize(context: Context, listener: () -> Unit) {
        initialized = true
        listener()
    }
}
