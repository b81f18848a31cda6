// Stand-in for StartApp's ads (an ad service): shows nothing and logs each call under the tag StartAppAd.
package com.startapp.android.publish.adsCommon

import android.content.Context
import android.util.Log

class StartAppAd {
    companion object {
        fun showAd(context: Context) {
            Log.i("StartAppAd", "showAd")
        }

        fun onBackPressed(context: Context) {
            Log.i("StartAppAd", "onBackPressed")
        }
    }
}
