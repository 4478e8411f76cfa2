/*
 * Robolectric tests of the dashboard's beranda list, its ad detail screen and the riwayat tab, run
 * against StubServer. The top-level helpers here are also used by the other test files. With them
 * a test can sign in and build a screen, follow the intent that screen starts, and tap views.
 * After each step the main looper runs until responses, Picasso's images and layout passes have
 * settled.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.usaha.DetailUsahaActivity
import com.valriria.koneksiku.module.usaha.kerjasama.KerjasamaActivity
import com.valriria.koneksiku.module.usaha.peluang.PeluangActivity
import com.valriria.koneksiku.module.usaha.peluang.PeluangHal02Fragment
import com.valriria.koneksiku.module.usaha.premium.ModuleActivity
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Lets responses, Picasso's batched images and layout passes through. */
internal fun wait(done: () -> Boolean = { true }) = Backend.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
internal fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
internal fun Activity.t(id: Int) = window.decorView.t(id)
/**
 * Each click is followed by wait(), so its request and the layout it causes finish before the next
 * assertion. The default id is the clickable area of a list row.
 */
internal fun View.click(id: Int = R.id.layout_main) { findViewById<View>(id).performClick(); wait() }
internal fun Activity.click(id: Int) = window.decorView.click(id)
/**
 * Any earlier toast also satisfies this wait, so call ShadowToast.reset() first whenever an older
 * toast could still be present.
 */
internal fun toast(): String { wait { ShadowToast.getTextOfLatestToast() != null }; return ShadowToast.getTextOfLatestToast() }
internal fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvJudul).text.toString()
/**
 * Mode 0 is Context.MODE_PRIVATE, the same mode the app opens its files with.
 */
internal fun pref(file: String) = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0)
internal fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.frame_container)
/**
 * The email is stored before the build, so the screen created by setup() already finds a signed-in
 * user.
 */
internal fun <T : Activity> open(email: String, c: Class<T>): T { Backend.signIn(email); return Robolectric.buildActivity(c).setup().get() }
internal fun <T : Activity> next(from: Activity, c: Class<T>): T {
    // nextStartedActivity consumes the intent, so a second call sees the one after it. The intent
    // is handed to the new activity so that its extras arrive.
    val i = shadowOf(from).nextStartedActivity
    assertEquals(c.name, i.component!!.className)
    return Robolectric.buildActivity(c, i).setup().get()
}
/** The list's rows, each laid out when reached (the list scrolls inside the screen). */
internal fun rows(a: Activity): Sequence<View> {
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
    wait { (rv.adapter?.itemCount ?: 0) > 0 }
    // Only rows on screen have a view holder, so each position is scrolled to and laid out before
    // its holder is read. The sequence is lazy, so first() stops scrolling at the match.
    return (0 until rv.adapter!!.itemCount).asSequence().map { rv.scrollToPosition(it); wait(); rv.findViewHolderForAdapterPosition(it)!!.itemView }
}
internal fun row(a: Activity, id: Int, text: String) = rows(a).first { it.t(id) == text }
/** Opens the first history row outside the dialog statuses: its step page shows in [a]. */
internal fun opensStep(a: FragmentActivity) {
    // Rows with these three statuses open a status dialog rather than a step page.
    val r = rows(a).first { it.t(R.id.tvStatus) !in listOf("Proses", "Disetujui", "Ditolak") }
    r.click()
    // The row's step text selects the page class; for example, step 2 expects
    // PeluangHal02Fragment.
    assertEquals("PeluangHal0${r.t(R.id.step)}Fragment", a.page()!!.javaClass.simpleName)
}

@RunWith(RobolectricTestRunner::class)
class BerandaTest {
    @Before fun setUp() = Backend.start()

    private fun detail(email: String, kodtran: String): DetailUsahaActivity {
        val d = open(email, DashboardActivity::class.java)
        row(d, R.id.kodtran, kodtran).click()
        assertEquals(kodtran, pref(Api.PARAM_DATA_TRANSAKSI).getString(Api.KEY_KODTRAN, null))
        // The title is only filled once the detail response has been shown, so waiting on it waits
        // for the response.
        return next(d, DetailUsahaActivity::class.java).also { a -> wait { a.t(R.id.tvJudul) != "" } }
    }

    /**
     * createdFromResId tells which drawable resource each of the five document icons was set from.
     */
    private fun icons(a: Activity) = listOf(R.id.ivDataDiri, R.id.ivWawancara, R.id.ivKaryawan, R.id.ivSertifikat, R.id.ivTempat)
        .map { shadowOf(a.findViewById<ImageView>(it).drawable).createdFromResId }

    @Test
    fun berandaOpensThePeluangDetail() {
        assertEquals("Kedai Kopi Susu", detail("budi@mail.example", "PL0001").t(R.id.tvJudul))
    }

    @Test
    fun berandaBlursEndedAdsAndRoutesItsMenu() {
        val d = open("budi@mail.example", DashboardActivity::class.java)
        val blur = rows(d).associate { it.t(R.id.kodtran) to it.findViewById<View>(R.id.layout_blur).visibility }
        // The running ad has no blur; the ended one is covered by layout_blur.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(blur["PL0001"], blur["PL0003"]))
        row(d, R.id.kodtran, "PL0003").click()
        // Tapping an ended ad only shows a toast and starts nothing.
        assertEquals("Iklan Telah Berakhir", toast())
        assertNull(shadowOf(d).nextStartedActivity)
        // Each menu entry starts its own activity. Reading the intent consumes it, so the next
        // check sees only its own intent.
        mapOf(R.id.layout_mn_1 to KerjasamaActivity::class.java, R.id.layout_mn_2 to PeluangActivity::class.java, R.id.ivPremium to ModuleActivity::class.java)
            .forEach { (id, c) -> d.click(id); assertEquals(c.name, shadowOf(d).nextStartedActivity.component!!.className) }
        // Reset before each tap so that each toast check waits for a new toast.
        for (id in listOf(R.id.layout_mn_3, R.id.layout_mn_4)) { ShadowToast.reset(); d.click(id); assertEquals("Sorry, Maintenence", toast()) }
        val banner = d.findViewById<ImageView>(R.id.ivPremium)
        wait { banner.drawable != null }
        // One pixel is compared with subrek_free.png in the StubServer folder to show that the
        // banner holds that image.
        assertEquals(BitmapFactory.decodeFile("stubs/server/assets/subrek_free.png").getPixel(1, 1), (banner.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
    }

    @Test
    fun detailShowsTheFactsAndSendsInterest() {
        val a = detail("sari@gmail.example", "PL0002")
        assertEquals(listOf("Laundry Kiloan", "Rp 15.000.000/ Bulan", "Sewa Ruko", "Budi Santoso"), listOf(R.id.tvJudul, R.id.tvPendapatan, R.id.tvTempat, R.id.tvNama).map { a.t(it) })
        // For this application, all five document icons are unverified.
        assertEquals(List(5) { R.drawable.ic_unverified }, icons(a))
        a.click(R.id.layout_minat)
        assertEquals("Data Berhasil Dikirim", toast())
        // StubServer records the interest as the user's email inside the peminat array.
        assertTrue(StubServer.application("PL0002")!!.getJSONArray("peminat").toString().contains("sari@gmail.example"))
    }

    @Test
    fun detailVerifiesDocumentsAndHidesInterestFromTheOwner() {
        // The owner of the ad sees every document verified and gets no interest button.
        val a = detail("andi@mail.example", "PL0001")
        assertEquals(List(5) { R.drawable.ic_verified }, icons(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_minat).visibility)
    }

    @Test
    fun riwayatOpensAStepPageInTheDashboard() {
        // A new application is created from PeluangActivity first, so the history has a row whose
        // status is outside the dialog statuses.
        open("sari@gmail.example", PeluangActivity::class.java).click(R.id.layout_tambah_pengajuan)
        assertEquals("Data Berhasil di tambahkan", toast())
        val d = open("sari@gmail.example", DashboardActivity::class.java)
        d.click(R.id.tabRiwayat)
        opensStep(d)
    }

    @Test
    fun riwayatListsOnlyPeluangAndShowsTheStatusDialog() {
        val d = open("budi@mail.example", DashboardActivity::class.java)
        d.click(R.id.tabRiwayat)
        val kodtran = rows(d).map { it.t(R.id.kodtran) }.toList()
        assertTrue(kodtran.toString(), kodtran.containsAll(listOf("PL0002", "PL0004")) && kodtran.all { it.startsWith("PL") })
        // tvJmlPengajuan counts every listed row, and tvJmlDiterima counts one accepted row.
        assertEquals(listOf("${kodtran.size}", "1"), listOf(d.t(R.id.tvJmlPengajuan), d.t(R.id.tvJmlDiterima)))
        row(d, R.id.kodtran, "PL0002").click()
        assertEquals(": Laundry Kiloan", dialogTitle())
        row(d, R.id.kodtran, "PL0006").click()
        assertEquals(": Persetujuan", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTahapTerakhir).text.toString())
        // Back from a step page shows the list again, counted afresh.
        row(d, R.id.kodtran, "PL0004").click()
        assertTrue(d.page() is PeluangHal02Fragment)
        d.onBackPressed()
        // The count is waited on because the list is loaded again after Back.
        wait { d.t(R.id.tvJmlPengajuan) == "${kodtran.size}" }
        assertEquals("1", d.t(R.id.tvJmlDiterima))
    }
}
