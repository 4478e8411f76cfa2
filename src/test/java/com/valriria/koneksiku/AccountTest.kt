/*
 * Robolectric tests of the Akun sheet opened from the dashboard: it loads name, phone and photo
 * from StubServer, replaces the photo from the camera or the gallery, and saves the profile. Each
 * test first calls Backend.start, which starts StubServer and clears Firebase sign-in and the
 * Picasso and FileProvider caches. It then reaches a filled sheet through akun and polls the main
 * looper with Backend.until, because the app's requests finish asynchronously. Images are told
 * apart by bitmap width: the test writes JPEGs 40 or 30 pixels wide, and server assets are 96.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.ACTION_IMAGE_CAPTURE
import android.provider.MediaStore.EXTRA_OUTPUT
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.provider.MediaStore.MediaColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.valriria.koneksiku.module.account.UbahSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before fun setUp() = Backend.start()

    /** The Akun tab for [email] (new: signed up with Google first), once the profile has filled the sheet. */
    private fun akun(email: String): Pair<DashboardActivity, View> {
        // An email that StubServer does not know yet is first registered through Google sign-in
        // from LoginActivity, with a full photo URL on StubServer.
        if (StubServer.user(email) == null) googleSignIn(LoginActivity::class.java, email, StubServer.start() + "assets/uploads/vip_1.png")
        Backend.signIn(email)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tabAkun).performClick()
        // The tab's click adds the sheet through a transaction. The test waits until the fragment
        // manager holds the sheet, then waits again until the profile response has filled the name
        // field.
        Backend.until { activity.supportFragmentManager.fragments.any { it is UbahSheetFragment } }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<UbahSheetFragment>().single().requireView()
        Backend.until { sheet.findViewById<EditText>(R.id.etNama).text.isNotEmpty() }
        return activity to sheet
    }

    private fun text(sheet: View, id: Int) = sheet.findViewById<EditText>(id).text.toString()

    /** Waits until the photo shows a loaded bitmap [width] wide (assets: 96, the error drawable: 48). */
    private fun shows(sheet: View, width: Int) = Backend.until {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))   // Picasso delivers in timed batches
        (sheet.findViewById<ImageView>(R.id.foto).drawable as? BitmapDrawable)?.bitmap?.width == width
    }

    private fun jpeg(width: Int, file: File) = file.outputStream().use {
        Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    @Test
    fun sheetShowsNamePhoneAndPhoto() {
        val (_, sheet) = akun("budi@mail.example")
        assertEquals("BUDI SANTOSO", text(sheet, R.id.etNama))
        assertEquals("081234567890", text(sheet, R.id.etHP))
        shows(sheet, 96)   // a file name, from the asset path
        val (_, google) = akun("fajar@gmail.example")
        assertEquals("DEWI LESTARI", text(google, R.id.etNama))
        shows(google, 96)   // a full URL, as it is
    }

    @Test
    fun photoFromCameraOrGalleryIsUploadedAndShown() {
        val (activity, sheet) = akun("gita@gmail.example")
        // Gives the capture intent a resolving activity in the shadow package manager, so the app
        // can start it for a result.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "kamera"; name = "kamera.Ambil" } })
        fun foto() = StubServer.user("gita@gmail.example")!!.getString("foto")
        // The photo values seen on StubServer so far; each successful upload must add a new one.
        val fotos = mutableSetOf(foto())
        // A cancelled camera uploads nothing.
        sheet.findViewById<View>(R.id.foto).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        // Half a second of looper time gives any upload a chance to reach StubServer before the
        // set is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(fotos, setOf(foto()))
        // The photo view is tapped with item 1, then tvUbahFoto with item 0, so both tap targets
        // and both sources are exercised.
        for ((tap, item) in listOf(R.id.foto to 1, R.id.tvUbahFoto to 0)) {
            sheet.findViewById<View>(tap).performClick()
            val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(listOf("Gallery", "Camera"), dialog.items.map { it.toString() })
            dialog.clickOnItem(item)
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // Each source gets its own width: item 1 gives 40 - 10 = 30 for the camera and item 0
            // gives 40 for the gallery. That way shows can tell each new image from the previous
            // one and from the 96-wide asset.
            val width = 40 - item * 10
            if (item == 1) {   // the camera writes into the app's FileProvider file
                val uri = request.getParcelableExtra<Uri>(EXTRA_OUTPUT)!!
                jpeg(width, File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!))
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
            } else {   // the gallery answers a MediaStore row; the app reads its file path
                val uri = activity.contentResolver.insert(EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaColumns.DISPLAY_NAME, "a.jpg") })!!
                // The test reads the path the media provider stored under DATA and writes the JPEG
                // there, creating its folders, so the app finds a real file.
                activity.contentResolver.query(uri, arrayOf(MediaColumns.DATA), null, null, null)!!
                    .use { it.moveToFirst(); jpeg(width, File(it.getString(0)).apply { parentFile!!.mkdirs() }) }
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
            }
            shows(sheet, width)
            fotos += foto()
        }
        // The starting photo plus one new value per source makes three distinct values.
        assertEquals(3, fotos.size)
    }

    @Test
    fun simpanSavesNameAndPhoneButNotAnEmptyField() {
        val (activity, sheet) = akun("hana@gmail.example")
        sheet.findViewById<EditText>(R.id.etNama).setText("Hana Putri")
        sheet.findViewById<View>(R.id.layout_simpan).performClick()   // a Google account has no phone yet
        assertEquals("Nama dan nomor handphone belum terisi", ShadowToast.getTextOfLatestToast())
        // A failed check must not start any activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        sheet.findViewById<EditText>(R.id.etHP).setText("0856123")
        sheet.findViewById<View>(R.id.layout_simpan).performClick()
        // Waits for the activity start that follows a successful save, then checks its target and
        // what StubServer stored.
        Backend.until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val user = StubServer.user("hana@gmail.example")!!
        // StubServer keeps the name under the uuid key and the phone under hp.
        assertEquals("Hana Putri" to "0856123", user.getString("uuid") to user.getString("hp"))
    }
}
