/*
 * Lets the user pick a device type from a spinner filled from the type string array, then go on to
 * DetectActivity, with banner and interstitial ads around that step. The Next button shows the
 * interstitial if it has loaded, and that ad's close listener reloads it and starts
 * DetectActivity. When no interstitial is ready, DetectActivity starts at once and a StartApp ad
 * is shown instead.
 */
package com.cytelor.UniversalRemoteControl

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.startapp.android.publish.adsCommon.StartAppAd

import kotlinx.android.synthetic.main.activity_device_type.*

import org.jetbrains.anko.startActivity

class DeviceTypeActivity : AppCompatActivity() {
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView : AdView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_type)
        // list item view, and list content + Spinner(arraylist)
        val spinner = findViewById<Spinner>(R.id.type)
        // Create an ArrayAdapter using the string array and a default spinner layout

        val adapter =ArrayAdapter.createFromResource(this,
                R.array.type, android.R.layout.simple_spinner_item)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        spinner.adapter = adapter

        //* Ads */
        mAdView= findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // Reassigning the field after the first loadAd leaves mAdView pointing at the smart
        // banner, while the first banner keeps its request.
        mAdView= findViewById<AdView>(R.id.SmartBanner)
        val adRequestSB = AdRequest.Builder().build()
        mAdView.loadAd(adRequestSB)

        //* Interstitial Ad */
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.adu2))
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Navigation lives in onAdClosed, so the next screen opens only after the user dismisses
        // the ad, and a fresh ad is requested for the next tap.
        mInterstitialAd.setAdListener(object : AdListener(){
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                startActivity<DetectActivity>()
            }
        })


        next.setOnClickListener {
            if (mInterstitialAd.isLoaded) mInterstitialAd.show()
            else {
                startActivity<DetectActivity>()
                StartAppAd.showAd(this)
            }
        }
    }
    //* Startapp */
    override fun onBackPressed() {
        // StartApp handles the back press before the default finish.
        StartAppAd.onBackPressed(this)
        super.onBackPressed()
    }
}
