/*
 * Runs a trial-and-error detection screen. The detect button reveals a yes/no question. No counts
 * another attempt and re-arms the button, and Yes moves on to RemoteActivity, with Google Mobile
 * Ads and StartApp ads placed along that path. A background fetch reads a remote text flag and,
 * together with the alreadyRate preference, decides whether the rating overlay appears. The prefs
 * field is shared by onCreate, rateUs and onResume, and onCreate must assign it before the other
 * two run.
 */
package com.cytelor.UniversalRemoteControl

import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.startapp.android.publish.adsCommon.StartAppAd

import kotlinx.android.synthetic.main.activity_detect.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

class DetectActivity : AppCompatActivity() {
    /**
     * Reloads itself after each close; the detect button shows it on every fifth attempt.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Shown by Yes; its close listener is what starts RemoteActivity, so navigation waits until
     * the ad is dismissed.
     */
    private lateinit var mInterstitialAd2: InterstitialAd
    lateinit var mAdView : AdView
    private var LED_NOTIFICATION_ID: Int = 0
    var prefs: SharedPreferences? = null

    /**
     * Counts detection tries and only No raises it, so after two No taps it is 3 and the button
     * reads Button 3.
     */
    var attempt =1;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detect)

        // Both banners are loaded through this one field, so afterwards mAdView refers only to the
        // smart banner.
        mAdView= findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView= findViewById<AdView>(R.id.smartbanner)
        val adRequestSB = AdRequest.Builder().build()
        mAdView.loadAd(adRequestSB)

        // Interstitial ads
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.adu2))
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.setAdListener(object : AdListener(){
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        })

        mInterstitialAd2 = InterstitialAd(this)
        mInterstitialAd2.setAdUnitId(getString(R.string.adu2))
        mInterstitialAd2.loadAd(AdRequest.Builder().build())

        mInterstitialAd2.setAdListener(object : AdListener(){
            override fun onAdClosed() {
                mInterstitialAd2.loadAd(AdRequest.Builder().build())
                startActivity<RemoteActivity>()
            }
        })

        //Detect button
        detectbtn.setOnClickListener{
            txt1.visibility=View.VISIBLE
            yesnobtn.visibility=View.VISIBLE
            // Stays disabled until No re-enables it, so the question cannot be raised again before
            // it is answered.
            detectbtn.setEnabled(false)
            // attempt starts at 1 and only No raises it, so an ad appears on attempts 5, 10, 15 and
            // so on; StartApp covers a not-yet-loaded interstitial.
            if (mInterstitialAd.isLoaded && attempt%5==0) mInterstitialAd.show()
            else if (attempt%5==0) StartAppAd.showAd(this);
        }
        // Yes opens the Remote activity, with or without an ad
        yesbtn.setOnClickListener{
            if (mInterstitialAd2.isLoaded) mInterstitialAd2.show()
            else
            {
                startActivity<RemoteActivity>()
                StartAppAd.showAd(this)
            }

        }

        nobtn.setOnClickListener{
            attempt++;
            txt1.visibility=View.GONE
            yesnobtn.visibility=View.GONE
            detectbtn.text = "Button "+attempt;
            detectbtn.setEnabled(true)

        }

        // Fetch the remote rating switch and show the rate overlay if the user has not rated yet
        doAsync {
            val response = StringBuilder()
            val url = URL("http://www.apps.example/remotecontrolapp1/stoprating.txt")
            val reader = BufferedReader(InputStreamReader(url.openStream()))
            reader.forEachLine{ response.append(it) }

            runOnUiThread {
                // Any other body leaves the overlay as onCreate left it.
                if(response.toString()=="0") {
                    // The block is posted to the main thread, which is still busy in onCreate, so
                    // it runs only after prefs is assigned below.
                    val prefs=prefs!!

                    if (prefs.contains("alreadyRate")) {
                        if (prefs.getBoolean("alreadyRate", false)) {
                            overlay.visibility = View.GONE
                            return@runOnUiThread
                        } else overlay.visibility = View.VISIBLE
                    }
                    else overlay.visibility = View.VISIBLE
                }


            }
        }

        //rating
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val prefs=prefs!!
        if (prefs.contains("alreadyRate") && prefs.getBoolean("alreadyRate",false))
        {
            overlay.visibility=View.GONE
        }
        else
        {
            // Writes false so the key exists; the overlay's visibility is not changed on this
            // branch.
            prefs.edit().putBoolean("alreadyRate",false).commit()
        }
        rateus.setOnClickListener{
            rateUs()
        }
    }
    private fun rateUs(){
        try {
            // The market scheme throws ActivityNotFoundException when no app handles it, and the
            // web store page opens instead.
            browse("market://details?id=" + packageName)
        } catch (e: ActivityNotFoundException) {
            browse("https://play.google.com/store/apps/details?id=" + packageName)
        }

        val prefs=prefs!!
        // Set right after the store is launched, so onResume hides the overlay when the user
        // returns.
        if(!prefs.getBoolean("alreadyRate",false)) prefs.edit().putBoolean("alreadyRate",true).commit()

    }
    /* Removing the overlay after rateing */
    override fun onResume() {
        super.onResume()
        val prefs=prefs!!
        // Only ever hides the overlay; showing it is decided by the remote flag in onCreate.
        if(prefs.contains("alreadyRate"))
        {
            if(prefs.getBoolean("alreadyRate",false))
                overlay.visibility=View.GONE
        }
    }

    /* StartApp */
    override fun onBackPressed() {
        // StartApp gets the back press first, then the activity finishes as usual.
        StartAppAd.onBackPressed(this)
        super.onBackPressed()

    }
}
