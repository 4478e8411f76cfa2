/*
 * Robolectric tests of the kerjasama flow: the history list with its status icons, colours and
 * dialogs, the empty state, creating an application, the step 2 form and the step 5 document
 * uploads. Screens are built through bukaDi, which calls Backend.start and stores the email before
 * setup. Server state is read straight from StubServer and awaited with Backend.until, since
 * requests finish asynchronously. foto and kameraBatalLaluPulih drive the camera and gallery
 * pickers by answering the activity-for-result intents the app starts, each writing a real JPEG
 * where that source would put it. langkah5 takes the application code and tile ids, so the same
 * step 5 scenario runs for any of them.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.content.*
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.usaha.kerjasama.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubserver.StubServer
import java.io.File
import java.time.Duration

fun <T : Activity> bukaDi(cls: Class<T>, email: String): ActivityController<T> {
    // Backend.start runs on every build, so a test that opens two screens runs it twice;
    // StubServer itself starts only once.
    Backend.start(); Backend.signIn(email)
    return Robolectric.buildActivity(cls).setup()
}
fun <T : Activity> buka(cls: Class<T>, email: String): T = bukaDi(cls, email).get()

fun klik(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
fun isi(a: Activity, id: Int, t: String) { a.findViewById<TextView>(id).text = t }
/**
 * Null when the view has no drawable; otherwise the resource the drawable was created from.
 */
fun ikon(v: ImageView) = v.drawable?.let { shadowOf(it).createdFromResId }
/**
 * Pairs the status icon with the status text colour; the tests compare these pairs with colours
 * parsed from hex strings.
 */
fun status(row: View) = ikon(row.findViewById(R.id.ivStatus)) to row.findViewById<TextView>(R.id.tvStatus).currentTextColor
/**
 * Reads the code the app stored when a row was tapped; it is the empty string when nothing has
 * been stored.
 */
fun kodtran(a: Activity) = a.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, 0).getString(Api.KEY_KODTRAN, "")
fun pilih(a: Activity, kod: String) = baris(a, kod).findViewById<View>(R.id.layout_main).performClick()

/** Waits for the history list, then scrolls to the row whose [id] text is [t], as the user does. */
fun baris(a: Activity, t: String, id: Int = R.id.kodtran): View {
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
    // Each frame runs 50 ms of main-looper time, enough for binding and images to settle.
    val frame = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    // A first child appears only once the list response has been bound.
    Backend.until { frame(); rv.childCount > 0 }
    for (i in 0 until rv.adapter!!.itemCount) {
        // Only a row scrolled into view has a view holder, so each position is scrolled to before
        // its text is read.
        rv.scrollToPosition(i); frame()
        val row = rv.findViewHolderForAdapterPosition(i)!!.itemView
        if (row.t(id) == t) return row
    }
    // Reached only after every position has been checked and none matched.
    throw AssertionError("no row $t")
}

fun toastSesudah(aksi: () -> Unit): String {
    // Resetting first means only a toast raised by aksi can end the wait.
    ShadowToast.reset(); aksi()
    Backend.until { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/** Taps [tile], picks [item] (0 Gallery, 1 Camera) and hands back a real JPEG the way that source does. */
fun foto(a: Activity, tile: Int, item: Int) {
    klik(a, tile)
    // Registered before the dialog item is picked, so the capture intent resolves when the app
    // starts it.
    shadowOf(a.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "kamera"; name = "Kamera" } })
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    val req = shadowOf(a).nextStartedActivityForResult.intent
    // Only the camera request carries EXTRA_OUTPUT. A null here selects the gallery branch.
    val uri = req.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
    // A 40 x 30 bitmap compressed as JPEG at quality 90 gives the app a file it can decode and
    // upload.
    val jpeg = { f: File -> f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    if (uri != null) { // camera: the file the app created behind its FileProvider Uri
        val f = File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)
        // The app must have created the target file before it starts the camera.
        assertTrue(f.isFile); jpeg(f)
        // The result carries no intent: the app has to find the photo through the file it named
        // itself.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, null)
    } else { // gallery: a picked image whose DATA column the media provider answers
        val f = File.createTempFile("galeri", ".jpg", a.cacheDir).also { jpeg(it) }
        // An id appended to the request's Uri stands for the picked image. The provider below
        // answers DATA only for exactly this Uri, with the temp file's path.
        val picked = Uri.withAppendedPath(req.data, "7")
        // Answers the app's query on the media authority with the temp file's path; insert, update
        // and delete do nothing.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun query(u: Uri, p: Array<String>?, s: String?, sa: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { if (u == picked) addRow(arrayOf(f.path)) }
            override fun onCreate() = true
            override fun getType(u: Uri) = null
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, sa: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, sa: Array<String>?) = 0
        })
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().setData(picked))
    }
}

/**
 * Step 5 of [kod] by camera: a capture cancelled on the KK tile uploads nothing, and a KTP photo
 * taken while the screen was recreated is still uploaded.
 */
fun kameraBatalLaluPulih(c: ActivityController<out FragmentActivity>, kod: String) {
    fun kamera(tile: Int): ShadowActivity.IntentForResult {
        klik(c.get(), tile)
        shadowOf(c.get().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "kamera"; name = "Kamera" } })
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        return shadowOf(c.get()).nextStartedActivityForResult
    }
    fun dokumen() = StubServer.application(kod).getJSONObject("dokumen")
    // The KK capture is cancelled, so nothing may reach dokumen from it.
    shadowOf(c.get()).receiveResult(kamera(R.id.layout_kk).intent, Activity.RESULT_CANCELED, null)
    val req = kamera(R.id.layout_ktp)
    // The photo is written into the file the app named in EXTRA_OUTPUT before any result arrives.
    val f = File(c.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
    f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // recreate() destroys the activity that started the capture. The result then goes to the new
    // instance by request code alone, so the app has to rebuild what it needs to upload the file.
    c.recreate()
    shadowOf(c.get()).callOnActivityResult(req.requestCode, Activity.RESULT_OK, null)
    // The KTP upload must arrive under key 1 even though the screen was recreated.
    Backend.until { dokumen().has("1") }
    assertFalse(dokumen().has("2"))
}

/** Step 5: camera and gallery uploads verify their tiles, next submits; once refused, upload and next show "Error". */
fun langkah5(a: Activity, kod: String, kamera: Pair<Int, Int>, galeri: Pair<Int, Int>, gagal: Pair<Int, Int>, dokumen: List<String>) {
    // The camera is used on the kamera tile, then the gallery on the galeri tile. Each waits until
    // its icon turns ic_verified, which only happens after the server's answer.
    for ((p, item) in listOf(kamera to 1, galeri to 0)) {
        foto(a, p.first, item)
        Backend.until { ikon(a.findViewById(p.second)) == R.drawable.ic_verified }
    }
    val d = StubServer.application(kod).getJSONObject("dokumen")
    // Only keys whose value ends in .jpg count, and they are sorted so the key order in the server
    // JSON does not matter.
    assertEquals(dokumen, d.keys().asSequence().filter { d.getString(it).endsWith(".jpg") }.toList().sorted())
    assertEquals("Data telah disimpan", toastSesudah { klik(a, R.id.layout_next) })
    assertEquals("Proses", StubServer.application(kod).getString("status"))
    // Once the application is marked Ditolak on StubServer, both uploads and next answer with an
    // error.
    StubServer.setStatus(kod, "Ditolak")
    assertEquals("Error", toastSesudah { foto(a, gagal.first, 0) })
    // A refused upload leaves its tile on the unverified icon.
    assertEquals(R.drawable.ic_unverified, ikon(a.findViewById(gagal.second)))
    assertEquals("Error", toastSesudah { klik(a, R.id.layout_next) })
}

@RunWith(RobolectricTestRunner::class)
class KerjasamaTest {
    /**
     * Each call builds a fresh KerjasamaActivity through bukaDi, so it also reruns Backend.start
     * and sign-in.
     */
    private fun ks(email: String) = buka(KerjasamaActivity::class.java, email)

    @Test
    fun pengajuanShowsEachStatusWithItsDialog() {
        val a = ks("budi@mail.example")
        for ((k, v) in mapOf(
            Triple("KS0001", R.drawable.v3_proses, "#07BBC7") to (R.id.tvTahapAwal to ": Verifikasi Dokumen"),
            Triple("KS0002", R.drawable.v3_disetujui, "#219653") to (R.id.tvPenanggungJawabHP to ": 081377788899"),
            Triple("KS0003", R.drawable.v3_ditolak, "#EC5E5E") to (R.id.tvAlasan to ": Lokasi usaha belum memenuhi syarat"))) {
            // Each status has its own icon and colour; for example, KS0002 shows v3_disetujui in
            // #219653.
            assertEquals(k.second to Color.parseColor(k.third), status(baris(a, k.first)))
            pilih(a, k.first)
            // Tapping a row stores its code in the transaction preferences before the dialog
            // opens.
            assertEquals(k.first, kodtran(a))
            val d = ShadowDialog.getLatestDialog()
            // Each status dialog fills a different field, read from the dialog window's views.
            assertEquals(v.second, d.window!!.decorView.t(v.first))
            d.findViewById<View>(R.id.ivBatal).performClick()
            // ivBatal dismisses the dialog, so the next row can open its own.
            assertFalse(d.isShowing)
        }
        // Three applications are listed and one of them is counted as diterima.
        assertEquals("3 1", a.t(R.id.tvJmlPengajuan) + " " + a.t(R.id.tvJmlDiterima))
    }

    @Test
    fun emptyStateThenTambahOpensStepOneOfANewApplication() {
        val kosong = ks("sari@gmail.example")
        // An account with no applications shows layout_tidak_ada_data and hides the list.
        Backend.until { kosong.findViewById<View>(R.id.layout_tidak_ada_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, kosong.findViewById<View>(R.id.recyclerView).visibility)

        val a = ks("tika@mail.example")
        // baris waits for the list, so the list has loaded before tambah is tapped.
        baris(a, "KS0102")
        klik(a, R.id.layout_tambah_pengajuan)
        Backend.until { a.page() is KerjasamaHal01Fragment }
        // A second build of the same account loads the list again from StubServer, where the new
        // application sits at step 1 with the yellow incomplete icon.
        val b = ks("tika@mail.example")
        val row = baris(b, "1", R.id.step)
        assertEquals(R.drawable.v3_incomplete to Color.parseColor("#FFE600"), status(row))
        row.findViewById<View>(R.id.layout_main).performClick()
        Backend.until { b.page() is KerjasamaHal01Fragment }
        // The application is looked up by the code the app stored when the row was tapped.
        val app = StubServer.application(kodtran(b))
        assertEquals("tika@mail.example Belum Lengkap", app.getString("email") + " " + app.getString("status"))
    }

    @Test
    fun step2ChecksFieldsThenPostsAndShowsAnswer() {
        val a = ks("tika@mail.example")
        pilih(a, "KS0102")
        Backend.until { a.page() is KerjasamaHal02Fragment }
        isi(a, R.id.etJudulBisnis, "Bakso & Mie Tika"); isi(a, R.id.etModal, "15000000"); isi(a, R.id.etFixedCost, "2000000")
        // etModal shows the digits with thousands separators while typing, yet the server receives
        // plain digits, as checked below.
        assertEquals("15,000,000", a.t(R.id.etModal))
        // Location, profit and the checkboxes are still empty, so next refuses with a toast and
        // posts nothing.
        assertEquals("Data belum lengkap", toastSesudah { klik(a, R.id.layout_next) })
        isi(a, R.id.etKeuntungan, "3500000"); isi(a, R.id.etLokasi, "Depok=Margonda")
        for (id in listOf(R.id.ckSudah, R.id.ckStrategiBelum, R.id.ckKaryawan1, R.id.ckKaryawan2)) klik(a, id)
        // On success the toast shows the server's JSON reply, which is parsed here for its
        // message.
        assertEquals("Data tersimpan", JSONObject(toastSesudah { klik(a, R.id.layout_next) }).getString("message"))
        val app = StubServer.application("KS0102")
        val data = app.getJSONObject("data")
        // Checks each value StubServer stored from the form and the checkbox taps, the title saved
        // as usaha, and the step advanced to 3.
        assertEquals("15000000|2000000|3500000|1|Depok=Margonda|0|2|Bakso & Mie Tika|3", listOf("modal", "fixedcost", "keuntungan", "punyalokasi", "lokasi", "strategi", "karyawan")
            .joinToString("|") { data.getString(it) } + "|" + app.getString("usaha") + "|" + app.getInt("step"))
    }

    @Test
    fun step5UploadsByCameraAndGalleryThenPosts() {
        val a = ks("tika@mail.example")
        pilih(a, "KS0105")
        Backend.until { a.page() is KerjasamaHal05Fragment }
        // KTP goes by camera and the certificate by gallery; the bank tile is used for the refused
        // upload, and the stored .jpg keys must be 1 and 7.
        langkah5(a, "KS0105", R.id.layout_ktp to R.id.ivKTP, R.id.layout_sertifikat to R.id.ivSertifikat, R.id.layout_bank to R.id.ivBank, listOf("1", "7"))
    }

    @Test
    fun step5CameraCancelledOrOutlivingTheScreen() {
        // The controller is kept, not just the activity, so the screen can be recreated in the
        // middle of a capture.
        val c = bukaDi(KerjasamaActivity::class.java, "tika@mail.example")
        pilih(c.get(), "KS0106")
        Backend.until { c.get().page() is KerjasamaHal05Fragment }
        kameraBatalLaluPulih(c, "KS0106")
    }
}
