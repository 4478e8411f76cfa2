/*
 * Shows an email confirmation screen whose single tappable layout opens LoginEmailActivity.
 * getLaunchIntent builds an intent that starts this screen in a fresh task.
 */
package com.valriria.koneksiku

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

class LoginEmailConfirmActivity : AppCompatActivity() {

    var layout_login: RelativeLayout? = null

    //animation
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_confirm)

        layout_login = findViewById(R.id.layout_login)

        // The layout is assigned just above, so the !! holds.
        layout_login!!.setOnClickListener {
            layout_login!!.startAnimation(buttonClick)
            val intent = Intent(this, LoginEmailActivity::class.java)
            startActivity(intent)
        }

    }

    companion object {

        /**
         * CLEAR_TASK together with NEW_TASK makes this screen the root of a new task, so back
         * cannot return to earlier screens. The intent also works from a non-activity context.
         */
        fun getLaunchIntent(from: Context) = Intent(from, LoginEmailConfirmActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
