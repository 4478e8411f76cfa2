/*
 * Drives the peluang screens and the premium package list through Robolectric, with the backend
 * started before each test. The peluang tests read the totals, add an entry, rebind a list row,
 * and open the history page and its status dialog. They also check that an add can fail. The
 * premium tests check which package rows are blurred, what choosing a row writes to the premium
 * preferences, and which page follows for each row or account status. One test changes an
 * account's premium flag in StubServer and restores it in a finally block.
 */
package com.valriria.koneksiku

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.usaha.peluang.HistoryFragment
import com.valriria.koneksiku.module.usaha.peluang.PeluangActivity
import com.valriria.koneksiku.module.usaha.premium.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PeluangPremiumTest {
    @Before fun setUp() = Backend.start()

    /**
     * Reads back what choosing a package stored: the int under KEY_PREMIUM_JENIS (0 when absent)
     * paired with the image name under KEY_PREMIUM_GAMBAR (null when absent). A test can then
     * compare both against one Pair.
     */
    private fun chosen() = pref(Api.PARAM_DATA_PREMIUM).run { getInt(Api.KEY_PREMIUM_JENIS, 0) to getString(Api.KEY_PREMIUM_GAMBAR, null) }

    @Test
    fun peluangShowsTotalsAddsOneAndOpensItsStep() {
        val p = open("andi@mail.example", PeluangActivity::class.java)
        // The peminat counter stays blank until the totals arrive, so non-empty text marks the
        // screen as loaded.
        wait { p.t(R.id.tvJmlPeminat) != "" }
        assertEquals(listOf("1", "2"), listOf(p.t(R.id.tvJmlUsahaTayang), p.t(R.id.tvJmlPeminat)))
        p.click(R.id.layout_tambah_pengajuan)
        assertEquals("Data Berhasil di tambahkan", toast())
        // A row without an image shows none, also in a row that showed one before.
        val rv = p.findViewById<RecyclerView>(R.id.recyclerView)
        // The holder is found by the row's code rather than a fixed position. Its image is waited
        // on first, so the later null shows a cleared image rather than one that never loaded.
        val held = rv.findViewHolderForAdapterPosition(rows(p).indexOfFirst { it.t(R.id.kodtran) == "PL0001" })!!
        val image = held.itemView.findViewById<ImageView>(R.id.ivGambar)
        wait { image.drawable != null }
        rv.adapter!!.bindViewHolder(held, rows(p).indexOfFirst { it.t(R.id.kodtran) == "PL0005" })
        wait()
        assertNull(image.drawable)
        p.click(R.id.tvIklanHistory)
        assertTrue(p.page() is HistoryFragment)
        opensStep(p)
    }

    @Test
    fun peluangHistoryShowsTheStatusDialogAndTambahCanFail() {
        val p = open("andi@mail.example", PeluangActivity::class.java)
        p.click(R.id.tvIklanHistory)
        row(p, R.id.kodtran, "PL0001").click()
        // Tapping a history row opens a dialog whose title carries the business name, and the
        // accepted counter on the activity reads 2.
        assertEquals(": Kedai Kopi Susu", dialogTitle())
        assertEquals("2", p.t(R.id.tvJmlDiterima))
        val b = open("budi@mail.example", PeluangActivity::class.java)
        b.click(R.id.tvIklanHistory)
        row(b, R.id.kodtran, "PL0006").click()
        assertEquals(": Persetujuan", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTahapTerakhir).text.toString())
        // A third account gets "Simpan Gagal" from the same add button, covering the failed add.
        open("nobody@mail.example", PeluangActivity::class.java).click(R.id.layout_tambah_pengajuan)
        assertEquals("Simpan Gagal", toast())
    }

    @Test
    fun premiumBlursPackagesAndOpensThePhonePage() {
        // Reaches the premium list the way a user does: the dashboard's premium icon starts
        // ModuleActivity, which next() then builds.
        val m = next(open("budi@mail.example", DashboardActivity::class.java).apply { click(R.id.ivPremium) }, ModuleActivity::class.java)
        // Volume keys are left to the system.
        assertFalse(m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // Besides the key going unconsumed, the activity must not start finishing.
        assertFalse(m.isFinishing)
        // Maps each row's id text to its blur overlay's visibility. For this account, packages 1
        // and 2 are open and package 3 stays blurred.
        val blur = rows(m).associate { it.t(R.id.id) to it.findViewById<View>(R.id.layout_blur).visibility }
        assertEquals(mapOf("1" to View.GONE, "2" to View.GONE, "3" to View.VISIBLE), blur)
        row(m, R.id.id, "1").click()
        assertEquals(1 to "premium_1.png", chosen())
        assertTrue(m.page() is PremiumNoHPFragment)
    }

    @Test
    fun premiumRoutesByStatus() {
        // Each package has its own route: 2 opens payment, while 3 only shows the maintenance
        // toast and leaves PremiumFragment in place.
        var m = open("budi@mail.example", ModuleActivity::class.java)
        row(m, R.id.id, "2").click()
        assertEquals(2 to "premium_2.png", chosen())
        assertTrue(m.page() is PremiumPaymentFragment)
        m = open("budi@mail.example", ModuleActivity::class.java)
        row(m, R.id.id, "3").click()
        assertEquals("Sorry, Maintenence", toast())
        assertTrue(m.page() is PremiumFragment)
        // With the other account's flag set to "1", package 1 keeps the list page instead of
        // opening the phone page. The finally block puts "0" back so later tests meet the usual
        // value.
        StubServer.setPremium("andi@mail.example", "1")
        try {
            m = open("andi@mail.example", ModuleActivity::class.java)
            row(m, R.id.id, "1").click()
            assertTrue(m.page() is PremiumFragment)
        } finally {
            StubServer.setPremium("andi@mail.example", "0")
        }
    }
}
