/*
 * Shows the remote control screen; on creation it only inflates the activity_remote layout.
 */
package com.cytelor.UniversalRemoteControl

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class RemoteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote)
    }
}
