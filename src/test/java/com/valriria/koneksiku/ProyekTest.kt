/*
 * Checks the project side of the dashboard with Robolectric, starting the backend and signing one
 * account in before each test. Screens fill after the backend answers, so the helpers wait with
 * Backend.until for adapters or view holders before reading any row text. Navigation is checked by
 * popping the next activity that was started. The transaction preferences record what a tap chose,
 * so many asserts compare stored project id, jenis and origin codes. DetailActivity is seeded
 * through those same preferences before it is built.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.home.KategoriSheetFragment
import com.valriria.koneksiku.module.home.pendanaan.PendanaanActivity
import com.valriria.koneksiku.module.register.pelaksana.Pelaksana02Fragment
import com.valriria.koneksiku.module.register.pelaksana.PelaksanaActivity
import com.android.volley.NetworkDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.valriria.koneksiku.module.register.pelaksana.KategoriSheetFragment as PilihSheet

/** Projects home, categories and list, project detail, register as pelaksana, up-to-date feed. */
@RunWith(RobolectricTestRunner::class)
class ProyekTest {
    @Before fun setUp() { Backend.start(); Backend.signIn("budi@mail.example") }

    /**
     * The three pelaksana category names, expected both in the registration sheet and in the
     * ListActivity category row.
     */
    private val jenis1 = listOf("Konstruksi", "Teknologi Informasi", "Pengadaan Barang")
    /**
     * The transaction preferences that taps write and that detail() and one registration test
     * seed.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
    private fun pref(vararg keys: String) = keys.map { prefs().getString(it, null) }
    /**
     * A holder exists only once the RecyclerView has laid out that position, so the wait comes
     * before reading its item view.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        Backend.until { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Reads every adapter position, so the list length also checks the item count.
     */
    private fun texts(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { text(row(rv, it), id) }
    /**
     * Searches the whole window, so each id resolves to the first matching view on the screen.
     */
    private fun texts(a: Activity, vararg ids: Int) = ids.map { text(a.window.decorView, it) }
    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    private fun count(rv: RecyclerView, n: Int) = Backend.until { rv.adapter?.itemCount == n }
    /**
     * Rows that wrap their content in layout_main are clicked there; other rows are clicked
     * directly.
     */
    private fun tap(v: View) = (v.findViewById<View>(R.id.layout_main) ?: v).performClick()
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only the start caused
     * by its own tap.
     */
    private fun opens(a: Activity, v: View): String {
        tap(v)
        return shadowOf(a).nextStartedActivity.component!!.className
    }
    private val detailName = DetailActivity::class.java.name

    /**
     * A fresh DashboardActivity per call. The given list reaching n items is the sign that the
     * tab's data has arrived.
     */
    private fun tab(id: Int, list: Int, n: Int): DashboardActivity {
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dash.findViewById<View>(id).performClick()
        Backend.until { rv(dash, list)?.adapter?.itemCount == n }
        return dash
    }

    /**
     * The sheet is added after the click, so the wait for the fragment comes before reading its
     * view. The grid is then waited on to hold n categories.
     */
    private fun seeAll(dash: DashboardActivity, link: Int, n: Int): Pair<EditText, RecyclerView> {
        dash.findViewById<View>(link).performClick()
        Backend.until { dash.supportFragmentManager.fragments.any { it is KategoriSheetFragment } }
        val sheet = dash.supportFragmentManager.fragments.first { it is KategoriSheetFragment }.requireView()
        count(sheet.findViewById(R.id.recyclerView), n)
        return sheet.findViewById<EditText>(R.id.carii) to sheet.findViewById(R.id.recyclerView)
    }

    /**
     * ListActivity is built from the exact intent the dashboard started, so whatever that intent
     * carries reaches the new screen.
     */
    private fun list(dash: DashboardActivity, n: Int): ListActivity {
        val next = shadowOf(dash).nextStartedActivity
        assertEquals(ListActivity::class.java.name, next.component!!.className)
        val a = Robolectric.buildActivity(ListActivity::class.java, next).setup().get()
        count(rv(a, R.id.recyclerView2), n)
        return a
    }

    @Test
    fun homeListsOpenDetail() {
        // recyclerView4 holding 2 items is only the readiness signal; the three lists below are
        // then read.
        val dash = tab(R.id.tabProyek, R.id.recyclerView4, 2)
        val (pendanaan, pelaksanaan) = rv(dash, R.id.recyclerView2) to rv(dash, R.id.recyclerView3)
        assertEquals(listOf("Mitra Konstruksi", "Mitra Teknologi"), texts(rv(dash, R.id.recyclerView1), R.id.tvJudul))
        assertEquals(listOf("Kebun Cabai Organik", "Dapur Katering Sehat"), texts(pendanaan, R.id.tvJudul))
        assertEquals(listOf("PT Bangun Jaya", "CV Data Nusantara"), texts(pelaksanaan, R.id.tvPerusahaan))
        // Compares icons by the resource id each drawable was created from: row 0 is verified and
        // row 1 unverified.
        val icon = { i: Int -> shadowOf(row(pelaksanaan, i).findViewById<ImageView>(R.id.ivStatus).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_verified, R.drawable.ic_unverified), listOf(icon(0), icon(1)))
        val keys = arrayOf(Api.KEY_TRANSAKSI_PROYEK_ID, Api.KEY_TRANSAKSI_JENIS, Api.KEY_FORM_ASAL)
        assertEquals(detailName, opens(dash, row(pelaksanaan, 1)))
        // Opening pelaksanaan row 1 stores project id "2", jenis "1" and origin "1", while
        // pendanaan row 1 stores "4", "2" and "1".
        assertEquals(listOf("2", "1", "1"), pref(*keys))
        assertEquals(detailName, opens(dash, row(pendanaan, 1)))
        assertEquals(listOf("4", "2", "1"), pref(*keys))
    }

    @Test
    fun categoriesOpenTheirList() {
        val dash = tab(R.id.tabProyek, R.id.recyclerView4, 2)
        val (cari, grid) = seeAll(dash, R.id.tvLihatSemuaPendanaan, 2)
        assertEquals(listOf("Pertanian", "Kuliner"), texts(grid, R.id.tvKategori))
        // "KUL" still matches "Kuliner", narrowing the two categories to one.
        cari.setText("KUL")
        count(grid, 1)
        tap(row(grid, 0))
        val a = list(dash, 2)
        val projects = rv(a, R.id.recyclerView1)
        assertEquals(listOf("Kuliner", "Dapur Katering Sehat"), texts(a, R.id.tvJudul) + texts(projects, R.id.tvJudul))
        // Tapping the first category in the list page swaps both the header and the project list
        // to Pertanian.
        tap(row(rv(a, R.id.recyclerView2), 0))
        Backend.until { texts(projects, R.id.tvJudul) == listOf("Kebun Cabai Organik") }
        assertEquals(listOf("Pertanian"), texts(a, R.id.tvJudul))
        assertEquals(detailName, opens(a, row(projects, 0)))
        assertEquals(listOf("3"), pref(Api.KEY_TRANSAKSI_PROYEK_ID))
    }

    @Test
    fun pelaksanaanCategoriesAndSearchReset() {
        val dash = tab(R.id.tabProyek, R.id.recyclerView4, 2)
        val (cari, grid) = seeAll(dash, R.id.tvLihatSemuaPelaksanaan, 3)
        // Opening this sheet already stores jenis "1" and origin "2" before any category is
        // picked.
        assertEquals(listOf("1", "2"), pref(Api.KEY_TRANSAKSI_JENIS, Api.KEY_FORM_ASAL))
        // "o" keeps Konstruksi and Teknologi Informasi but drops Pengadaan Barang, giving 2.
        // Clearing the text brings all 3 back.
        cari.setText("o")
        count(grid, 2)
        cari.setText("")
        count(grid, 3)
        tap(row(grid, 1))
        val a = list(dash, 3)
        assertEquals(listOf("Teknologi Informasi", "Aplikasi Kasir UMKM"), texts(a, R.id.tvJudul) + texts(rv(a, R.id.recyclerView1), R.id.tvJudul))
        assertEquals(jenis1, texts(rv(a, R.id.recyclerView2), R.id.tvKategori))
    }

    /**
     * Seeds the three preferences DetailActivity reads, builds it, then waits until the funding
     * label has text.
     */
    private fun detail(id: String, jenis: String, asal: String): DetailActivity {
        prefs().edit().putString(Api.KEY_TRANSAKSI_PROYEK_ID, id).putString(Api.KEY_TRANSAKSI_JENIS, jenis).putString(Api.KEY_FORM_ASAL, asal).commit()
        // The facts go into the Detail page, which exists only after the first layout; holding the
        // stand-in's answer until then stands for the network's round trip.
        val d = synchronized(StubServer::class.java) { Robolectric.buildActivity(DetailActivity::class.java).setup().get() }
        Backend.until { texts(d, R.id.tvLabelKebutuhanDana) != listOf("") }
        return d
    }
    /**
     * Clicks next, the back icon and the back text in that order, returning the class each one
     * starts.
     */
    private fun goes(d: DetailActivity) = listOf(R.id.layout_next, R.id.ivBack, R.id.tvKembali).map { opens(d, d.findViewById(it)) }

    @Test
    fun detailShowsProjectAndGoesOn() {
        val d = detail("1", "1", "1")
        assertEquals(listOf("1 Photos / 2 Photos", "2 Photos / 2 Photos"), texts(rv(d, R.id.recyclerView), R.id.tvNomor))
        // jenis "1" from origin "1" gives the Total Kebutuhan Dana labels. Next goes to
        // PelaksanaActivity, and both back controls go to the dashboard.
        assertEquals(listOf("Renovasi Gedung Sekolah", "PT Bangun Jaya", "Rp 750.000.000", "Termin 3 kali", "Konstruksi Sipil", "Pelaksanaan", "B", "Total Kebutuhan Dana", "Peruntukan Dana"),
            texts(d, R.id.tvJudulProyek, R.id.tvNamaPerusahaan, R.id.tvKebutuhan, R.id.tvPeruntukan, R.id.tvBidang, R.id.tvJenis, R.id.tvGrade,
                R.id.tvLabelKebutuhanDana, R.id.tvLabelPeruntukanDana))
        assertEquals("Detail", d.findViewById<TabLayout>(R.id.tabs_main).getTabAt(0)!!.text)
        assertEquals(listOf(PelaksanaActivity::class.java.name) + List(2) { DashboardActivity::class.java.name }, goes(d))
    }

    @Test
    fun detailOtherJenisAndOriginFromList() {
        // Visiting the screen again starts no more request threads.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }
        detail("1", "1", "1")
        val threads = dispatchers()
        val d = detail("3", "2", "2")
        // The second visit must not raise the count of live NetworkDispatcher threads above the
        // count after the first.
        assertTrue(dispatchers() <= threads)
        // jenis "2" from origin "2" switches to Nilai Project labels, and next goes to
        // PendanaanActivity. Both back controls return to ListActivity.
        assertEquals(listOf("Nilai Project", "Skema Pembayaran", "Pendanaan"), texts(d, R.id.tvLabelKebutuhanDana, R.id.tvLabelPeruntukanDana, R.id.tvJenis))
        assertEquals(listOf(PendanaanActivity::class.java.name) + List(2) { ListActivity::class.java.name }, goes(d))
    }

    private fun register(): Triple<PelaksanaActivity, View, RecyclerView> {
        val a = Robolectric.buildActivity(PelaksanaActivity::class.java).setup().get()
        // PilihSheet is the registration package's KategoriSheetFragment, aliased apart from the
        // home one. single() fails unless exactly one is shown on start.
        val sheet = a.supportFragmentManager.fragments.filterIsInstance<PilihSheet>().single().requireView()
        count(sheet.findViewById(R.id.recyclerView), 3)
        return Triple(a, sheet, sheet.findViewById(R.id.recyclerView))
    }
    private fun box(rv: RecyclerView, i: Int) = row(rv, i).findViewById<CheckBox>(R.id.ckKategori)
    private fun checks(rv: RecyclerView) = (0..2).map { box(rv, it).isChecked }
    /**
     * The picked categories are stored as one comma-separated string of ids.
     */
    private fun pilih() = pref(Api.KEY_TRANSAKSI_KATEGORI_PILIH)[0]
    /**
     * Both the save and cancel buttons must close the sheet and leave Pelaksana02Fragment in the
     * container.
     */
    private fun closesToPage2(a: PelaksanaActivity, button: View) {
        button.performClick()
        Backend.until { a.supportFragmentManager.findFragmentById(R.id.frame_container) is Pelaksana02Fragment }
        assertEquals(0, a.supportFragmentManager.fragments.count { it is PilihSheet })
    }

    @Test
    fun pelaksanaPicksCategoriesThenPage2() {
        val (a, sheet, grid) = register()
        assertEquals(jenis1, (0..2).map { box(grid, it).text.toString() })
        box(grid, 0).performClick()
        box(grid, 2).performClick()
        // Ticking rows 0 and 2 stores "1,3"; unticking row 0 then leaves "3".
        assertEquals("1,3", pilih())
        box(grid, 0).performClick()
        assertEquals("3", pilih())
        closesToPage2(a, sheet.findViewById(R.id.layout_simpan))
    }

    @Test
    fun storedChoiceIsShownAndKeptThroughSearch() {
        prefs().edit().putString(Api.KEY_TRANSAKSI_KATEGORI_PILIH, "2").commit()
        val (a, sheet, grid) = register()
        // A stored "2" pre-ticks only the second box.
        assertEquals(listOf(false, true, false), checks(grid))
        val cari = sheet.findViewById<EditText>(R.id.carii)
        // "tek" leaves only Teknologi Informasi as row 0. It stays ticked and the stored "2" is
        // untouched by filtering.
        cari.setText("tek")
        count(grid, 1)
        assertEquals(true to "2", box(grid, 0).isChecked to pilih())
        cari.setText("")
        count(grid, 3)
        assertEquals(listOf(false, true, false), checks(grid))
        box(grid, 1).performClick()
        // Unticking the only choice stores an empty string rather than removing the key.
        assertEquals("", pilih())
        closesToPage2(a, sheet.findViewById(R.id.tvCancel))
    }

    @Test
    fun updateFeedOpensDetail() {
        // The VIP list reaching 1 item marks the Update tab as loaded.
        val dash = tab(R.id.tabUpdate, R.id.recyclerView1, 1)
        val feed = rv(dash, R.id.recyclerView)
        // Row 0 is read field by field, while only the duration of row 1 is read, to show that
        // rows differ.
        assertEquals(listOf("Kebun Cabai Organik", "Panen pertama bulan depan", "Rp 200.000.000", "Garut", "2 Tahun", "1 Tahun"),
            listOf(R.id.tvJudul, R.id.tvDeskripsi, R.id.tvNilai, R.id.tvLokasi, R.id.tvDurasi).map { text(row(feed, 0), it) } + text(row(feed, 1), R.id.tvDurasi))
        val vip = row(rv(dash, R.id.recyclerView1), 0)
        assertEquals(listOf("Investor Utama", "Koperasi Sejahtera"), listOf(text(vip, R.id.tvJudul), text(vip, R.id.tvNama)))
        assertEquals(detailName, opens(dash, row(feed, 1)))
        // Opening feed row 1 stores its project id "1".
        assertEquals(listOf("1"), pref(Api.KEY_TRANSAKSI_PROYEK_ID))
    }
}
