package com.valriria.koneksiku

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import com.google.firebase.auth.FirebaseAuth
import com.squareup.picasso.Picasso
import com.valriria.koneksiku.config.Api
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Test helpers: the stand-in server, a signed-in email, and waiting for the app's requests.
 */
object Backend {
    /** Starts the stand-in server (once) before the app reads Api, signs Firebase out and forgets the last test's folders and images. */
    fun start() {
        StubServer.start()
        FirebaseAuth.getInstance().signOut()
        // Picasso keeps one instance per process, bound to the first test's application and queues.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // FileProvider caches its roots statically, and each Robolectric test has new app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Stores [email] where sign-in stores it. */
    fun signIn(email: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
            .edit().putString(Api.KEY_EMAIL, email).commit()
    }

    /** Runs the main looper until [done] holds, for at most ten seconds. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}
