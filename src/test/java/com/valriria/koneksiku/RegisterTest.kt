package com.valriria.koneksiku

import android.widget.EditText
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @Before fun setUp() = Backend.start()

    private fun daftar(email: String, password: String, hp: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<EditText>(R.id.etHP).setText(hp)
        activity.findViewById<RelativeLayout>(R.id.layout_daftar).performClick()
        return activity
    }

    @Test
    fun registerByEmailOpensConfirmation() {
        val activity = daftar("rina@mail.example", "kunci123", "0812345")
        Backend.until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginEmailConfirmActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNotNull(StubServer.user("rina@mail.example"))
    }
}
