/*
 * Exercises the sign-up and sign-in screens with Robolectric against StubServer: email
 * registration, email login, Google sign-in from two screens, and the links between them. Each
 * test builds a fresh activity, fills its fields and clicks. It then waits for a toast or a
 * started activity and reads StubServer's users and the permanent preferences to see what was
 * saved. The top-level googleSignIn helper answers the activity's own started intent with a
 * made-up result, so the picker never really runs. Toasts are reset between loop passes so each
 * wait sees only the current message.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.google.firebase.auth.FirebaseAuth
import com.valriria.koneksiku.config.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Google sign-in on [screen] picking [email] (null: cancelled); answers the screens it opens once registration has answered. */
internal fun googleSignIn(screen: Class<out Activity>, email: String?, photo: String? = null): List<String?> {
    val activity = Robolectric.buildActivity(screen).setup().get()
    activity.findViewById<View>(R.id.layout_login_gmail).performClick()
    val result = Intent()
    // Extras are only added for a picked account; photo may stay null.
    if (email != null) result.putExtra("email", email).putExtra("displayName", "Dewi Lestari").putExtra("idToken", "t").putExtra("photoUrl", photo)
    // The result answers the intent the click started, with RESULT_CANCELED when no email is
    // given.
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, if (email == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    val opened = mutableListOf<String?>()
    // The sequence stops at the first null and appends each class name to opened, returning that
    // same list. isNotEmpty() therefore counts starts gathered on any earlier call.
    fun take() = generateSequence { shadowOf(activity).nextStartedActivity }.mapTo(opened) { it.component?.className }
    // A cancel starts nothing further, so one drain suffices. Otherwise the wait lasts until a
    // screen was opened and StubServer holds the user.
    if (email == null) take() else Backend.until { take().isNotEmpty() && StubServer.user(email) != null }
    // Ten short idle rounds then collect any late starts, so a second, unexpected screen would
    // show up in the result.
    repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); take() }
    return opened
}

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @Before fun setUp() = Backend.start()

    /**
     * Fills the three registration fields and clicks without waiting, so callers choose what to
     * wait for.
     */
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

    @Test
    fun registerRefusesEmptyFieldInvalidAndUsedEmail() {
        // Covers an empty phone, an email without "@", and an email already registered.
        for ((email, hp, message) in listOf(Triple("tono@mail.example", "", "Isi data terlebih dahulu !"),
                Triple("tono.mail.example", "0812", "Your email invalid"), Triple("budi@mail.example", "0812", "Your email has been used"))) {
            val activity = daftar(email, "kunci123", hp)
            Backend.until { ShadowToast.getTextOfLatestToast() == message }
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        // None of the refused attempts created an account, and the existing account keeps its
        // password.
        assertNull(StubServer.user("tono@mail.example"))
        assertEquals("rahasia123", StubServer.user("budi@mail.example")!!.getString("password"))
    }

    private val dashboard = DashboardActivity::class.java.name

    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE).getString(Api.KEY_EMAIL, null)

    /**
     * Pops the next started intent, so a second call returns null unless another activity was
     * started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * The default builds a new LoginEmailActivity; passing one in reuses the same screen for a
     * second attempt.
     */
    private fun masuk(email: String, password: String,
                      activity: Activity = Robolectric.buildActivity(LoginEmailActivity::class.java).setup().get()): Activity {
        activity.findViewById<EditText>(R.id.et_email).setText(email)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.layout_daftar).performClick()
        return activity
    }

    @Test
    fun signInByEmailOpensDashboardAndStoresEmail() {
        // A password may hold '&' and '='.
        val daftar = daftar("nia@mail.example", "teh&kopi=2", "0813")
        // The new account must exist before logging in with it, so the registration's start is
        // awaited first.
        Backend.until { started(daftar) != null }
        for ((email, password) in listOf("budi@mail.example" to "rahasia123", "nia@mail.example" to "teh&kopi=2")) {
            val activity = masuk(email, password)
            Backend.until { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(dashboard, started(activity))
            assertEquals(email, stored())
        }
    }

    @Test
    fun signInAndRegisterGiveUpAfterOneTimedOutAttempt() {
        for ((path, message, screen) in listOf(
                Triple("login", "Data not found", { masuk("budi@mail.example", "rahasia123") }),
                Triple("registrasi", "Your email has been used", { daftar("oki@mail.example", "kunci123", "0814") }))) {
            ShadowToast.reset()
            // With the path stalled in StubServer, the screen must end on the given toast and
            // start nothing.
            StubServer.stall(path, 6000)
            val activity = screen()
            Backend.until { ShadowToast.getTextOfLatestToast() == message }
            assertNull(started(activity))
        }
    }

    @Test
    fun signInRefusesEmptyInvalidUnknownAndWrongPassword() {
        for ((email, password, message) in listOf(Triple("", "x", "Isi data terlebih dahulu !"),
                Triple("budi@mail.example", "", "Isi data terlebih dahulu !"), Triple("budi@mail", "x", "Your email invalid"),
                Triple("siapa@mail.example", "x", "Data not found"))) {
            ShadowToast.reset()
            val activity = masuk(email, password)
            Backend.until { ShadowToast.getTextOfLatestToast() == message }
            assertNull(started(activity))
        }
        // A wrong password, sent first, stays silently; the right one then opens the dashboard once.
        ShadowToast.reset()
        val activity = masuk("budi@mail.example", "salah")
        masuk("budi@mail.example", "rahasia123", activity)
        Backend.until { shadowOf(activity).peekNextStartedActivity() != null }
        // Two pops, dashboard then null, prove the dashboard was started exactly once.
        assertEquals(listOf(dashboard, null), listOf(started(activity), started(activity)))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun googleSignInFromBothScreensRegistersAndOpensDashboard() {
        // StubServer.start() returns the server's base address, so the photo points at a file it
        // serves.
        val photo = StubServer.start() + "assets/uploads/user_budi.png"
        // An account may have no photo.
        for ((screen, email, foto) in listOf(Triple(LoginActivity::class.java, "dewi@gmail.example", photo),
                Triple(LoginEmailActivity::class.java, "eko@gmail.example", null))) {
            // Signing out first keeps the previous pass's Firebase user from affecting this one.
            FirebaseAuth.getInstance().signOut()
            // A cancelled pick opens nothing and shows the failure toast.
            assertEquals(emptyList<String>(), googleSignIn(screen, null))
            assertEquals("Google sign in failed:(", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(dashboard), googleSignIn(screen, email, foto))
            val user = StubServer.user(email)!!
            // Google accounts are stored with jenis 2. A missing photo becomes an empty string,
            // and the email is saved in the permanent preferences.
            assertEquals(listOf(2, foto ?: "", email), listOf(user.getInt("jenis"), user.getString("foto"), stored()))
        }
    }

    @Test
    fun confirmationAndLoginScreensLeadToEachOther() {
        // Each triple is a start screen, the view clicked on it, and the screen it must open.
        for ((screen, view, target) in listOf(Triple(LoginEmailConfirmActivity::class.java, R.id.layout_login, LoginEmailActivity::class.java),
                Triple(LoginActivity::class.java, R.id.tvLoginSekarang, LoginEmailActivity::class.java),
                Triple(LoginEmailActivity::class.java, R.id.tvDaftarSekarang, LoginActivity::class.java))) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(view).performClick()
            assertEquals(target.name, started(activity))
        }
    }
}
