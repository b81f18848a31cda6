// Stand-in for Anko commons (not served): the helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import kotlin.concurrent.thread

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

fun Context.browse(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

// ActivityNotFoundException reaches browse's caller; doAsync logs a task's exception.
fun <T> T.doAsync(task: () -> Unit) = thread(name = "doAsync") {
    // Starts a new thread per call, where Anko's doAsync uses a shared executor.
    try {
        task()
    } catch (e: Exception) {
        Log.e("doAsync", "task failed", e)
    }
}
