// Stand-in for Google Mobile Ads (an ad service): banners show "Ad"; an interstitial loads once the main
// thread runs the posted load, and show() closes it at once, as if the user closed the ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = "Ad"
    }
}

class InterstitialAd(context: Context) {
    private val handler = Handler(context.mainLooper)
    private var listener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * The unit ID is ignored here, while the real InterstitialAd needs one set before loadAd.
     */
    fun setAdUnitId(adUnitId: String) {}

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun loadAd(request: AdRequest) {
        handler.post { isLoaded = true }
    }

    fun show() {
        isLoaded = false
        listener?.onAdClosed()
    }
}
