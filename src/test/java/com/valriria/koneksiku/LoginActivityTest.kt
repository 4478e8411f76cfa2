/*
 * Checks that the app's launcher entry starts LoginActivity and that the screen it opens has its
 * email, password and phone fields.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun launcherOpensLoginWithItsFields() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so the check follows the manifest's launcher
        // entry. The activity below is built from that same component name.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        for (id in listOf(R.id.etEmail, R.id.etPassword, R.id.etHP)) assertNotNull(activity.findViewById<EditText>(id))
    }
}
