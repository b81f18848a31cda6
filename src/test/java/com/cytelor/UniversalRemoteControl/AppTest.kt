/*
 * Drives the app's activities under Robolectric and checks navigation, ad calls and the rating
 * overlay against the ad stubs. Starts are read from the shadow's record of started intents, and
 * StartApp calls from the log lines its stub writes. Interstitial readiness depends on idling the
 * main looper, since the stub marks an ad loaded only when its posted load runs. Rating tests send
 * HTTP through a local StopRatingServer set as proxy, which clearProxy undoes after each test, and
 * read the alreadyRate flag from default shared preferences.
 */
package com.cytelor.UniversalRemoteControl

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_detect.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StopRatingServer

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Tail shared by the market and web store links that the rating tests expect.
     */
    private val store = "details?id=com.cytelor.UniversalRemoteControl"
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(getApplication())
    /**
     * Class name of the next activity started from a, or null if none; reading it removes that
     * entry, so repeated calls see successive starts.
     */
    private fun opened(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    /**
     * The stub logs one line per call, so this counts calls made so far in the test.
     */
    private fun startApp(msg: String) = ShadowLog.getLogsForTag("StartAppAd").count { it.msg == msg }

    // Starts DetectActivity with the rating server answering body (null: nothing listens), waits for the answer.
    private fun start(body: String?) = body?.let { StopRatingServer(it) }.let { server ->
        System.setProperty("http.proxyHost", "127.0.0.1")
        // With no server the proxy points at port 1, where nothing listens, so the fetch gets no
        // answer.
        System.setProperty("http.proxyPort", "${server?.port ?: 1}")
        buildActivity(DetectActivity::class.java).setup().also {
            // Waits for the threads the doAsync stub started, so the fetch is over before the main
            // looper is idled.
            Thread.getAllStackTraces().keys.filter { it.name == "doAsync" }.forEach { it.join() }
            shadowOf(it.get().mainLooper).idle()
            server?.stop()
        }
    }

    @After fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test fun launcherOpensDeviceTypeWithTypesAndBanners() {
        val launch = getApplication().packageManager.getLaunchIntentForPackage(getApplication().packageName)!!
        assertEquals(DeviceTypeActivity::class.java.name, launch.component!!.className)
        val a = buildActivity(DeviceTypeActivity::class.java, launch).setup().get()
        val types = a.findViewById<Spinner>(R.id.type).adapter
        assertEquals(a.resources.getStringArray(R.array.type).size, types.count)
        // Both banners read Ad because the AdView stub sets that text in loadAd.
        for (id in listOf(R.id.adView, R.id.SmartBanner)) assertEquals("Ad", a.findViewById<TextView>(id).text)
    }

    @Test fun nextOpensDetectAfterInterstitialOrAtOnceWithStartApp() {
        val a = setupActivity(DeviceTypeActivity::class.java)
        // First click shows the interstitial loaded during setup, whose stub closes at once, so
        // Detect opens with no StartApp call. On the second click show has cleared isLoaded and
        // the new load waits on the looper, so StartApp's showAd runs instead.
        for (calls in listOf(0, 1)) {
            a.findViewById<TextView>(R.id.next).performClick()
            assertEquals(DetectActivity::class.java.name, opened(a))
            assertEquals(calls, startApp("showAd"))
        }
        // Runs the queued interstitial load, so the next click uses the ad again and the count
        // stays at one.
        shadowOf(a.mainLooper).idle()
        a.findViewById<TextView>(R.id.next).performClick()
        assertEquals(1, startApp("showAd"))
    }

    @Test fun detectShowsQuestionAndAdOnEveryFifthAttempt() {
        val a = setupActivity(DetectActivity::class.java)
        a.detectbtn.performClick()
        assertEquals(VISIBLE, a.txt1.visibility)
        assertEquals(VISIBLE, a.yesnobtn.visibility)
        assertFalse(a.detectbtn.isEnabled)
        a.nobtn.performClick()
        // Nine attempts pass without a StartApp call. With the looper never idled, the tenth finds
        // no interstitial loaded and falls back to showAd.
        repeat(8) { a.detectbtn.performClick(); a.nobtn.performClick() }
        assertEquals(0, startApp("showAd"))
        a.detectbtn.performClick()
        assertEquals(1, startApp("showAd"))
    }

    @Test fun noCountsTheAttemptAndResetsTheScreen() {
        val a = setupActivity(DetectActivity::class.java)
        // Each No counts one attempt, so the label goes to Button 2, then Button 3.
        for (label in listOf("Button 2", "Button 3")) {
            a.detectbtn.performClick()
            a.nobtn.performClick()
            assertEquals(GONE, a.txt1.visibility)
            assertEquals(GONE, a.yesnobtn.visibility)
            assertEquals(label, a.detectbtn.text)
            assertTrue(a.detectbtn.isEnabled)
        }
    }

    @Test fun yesOpensRemoteAfterInterstitialOrAtOnceWithStartApp() {
        val a = setupActivity(DetectActivity::class.java)
        // Same pattern as Next: first Yes uses the loaded interstitial, second finds none and
        // calls StartApp.
        for (calls in listOf(0, 1)) {
            a.yesbtn.performClick()
            assertEquals(RemoteActivity::class.java.name, opened(a))
            assertEquals(calls, startApp("showAd"))
        }
    }

    @Test fun remoteShowsItsLayout() {
        val a = setupActivity(RemoteActivity::class.java)
        // The layout's root is a TextView, so the content frame's first child holds the title.
        assertEquals("Remote control", (a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }

    @Test fun backRunsStartAppThenCloses() {
        for (a in listOf(setupActivity(DeviceTypeActivity::class.java), setupActivity(DetectActivity::class.java))) {
            a.onBackPressed()
            assertTrue(a.isFinishing)
        }
        assertEquals(2, startApp("onBackPressed"))
    }

    @Test fun zeroShowsOverlayAndFirstStartStoresNotRated() {
        assertEquals(VISIBLE, start("0\n").get().overlay.visibility)
        // The default here is true, so this passes only if the app stored false.
        assertFalse(prefs().getBoolean("alreadyRate", true))
    }

    @Test fun otherBodyNoAnswerOrRatedKeepOverlayHidden() {
        for (body in listOf("1", null)) assertEquals(GONE, start(body).get().overlay.visibility)
        prefs().edit().putBoolean("alreadyRate", true).commit()
        assertEquals(GONE, start("0").get().overlay.visibility)
    }

    @Test fun rateUsOpensMarketAndResumeHidesOverlay() {
        val controller = start("0")
        controller.get().rateus.performClick()
        assertEquals("market://$store", shadowOf(controller.get()).nextStartedActivity.dataString)
        assertTrue(prefs().getBoolean("alreadyRate", false))
        assertEquals(GONE, controller.pause().resume().get().overlay.visibility)
    }

    @Test fun rateUsFallsBackToWebStoreWhenNothingHandlesMarket() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$store"))
        // Unresolvable starts now throw ActivityNotFoundException; only the web URL is registered,
        // so the market link fails first.
        shadowOf(getApplication()).checkActivities(true)
        shadowOf(getApplication().packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Browser" } })
        val a = start("0").get()
        a.rateus.performClick()
        assertEquals(web.dataString, shadowOf(a).nextStartedActivity.dataString)
    }
}
