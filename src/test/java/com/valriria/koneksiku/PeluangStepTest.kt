/*
 * Walks one account from PeluangActivity through its history list into the step pages of a chosen
 * application, then checks what each step sends. The langkah helper does the shared navigation and
 * returns the ActivityController, so a test can take the activity or pass the controller on. The
 * step 2 test checks the incomplete-form toast, fills every field, reads the JSON answer shown as
 * a toast, and compares the record StubServer kept. The step 5 tests hand the upload and camera
 * cases to langkah5 and kameraBatalLaluPulih.
 */
package com.valriria.koneksiku

import android.view.View
import com.valriria.koneksiku.module.usaha.peluang.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PeluangStepTest {
    /** PeluangActivity → history link → the row of [kodtran] → its step page. */
    private fun langkah(kodtran: String): ActivityController<PeluangActivity> {
        val c = bukaDi(PeluangActivity::class.java, "tika@mail.example")
        val a = c.get()
        // Each wait guards the next click: the history link lives in IklanFragment's view, and a
        // row can only be picked once HistoryFragment is shown.
        Backend.until { (a.page() as? IklanFragment)?.view != null }
        klik(a, R.id.tvIklanHistory)
        Backend.until { a.page() is HistoryFragment }
        pilih(a, kodtran)
        return c
    }

    @Test
    fun step2ChecksFieldsThenPostsAndShowsAnswer() {
        val a = langkah("PL0102").get()
        Backend.until { a.page() is PeluangHal02Fragment }
        isi(a, R.id.etBahan, "Tepung & telur")
        // With only bahan filled, next is refused with "Data belum lengkap" and the page stays.
        assertEquals("Data belum lengkap", toastSesudah { klik(a, R.id.layout_next) })
        isi(a, R.id.etPendapatan, "2500000"); isi(a, R.id.etOperasional, "900000")
        for (id in listOf(R.id.ckBPOMTidakPerlu, R.id.ckSertifikasiYa, R.id.ckIzinYa, R.id.ckKaryawanYa, R.id.ckKaryawan3)) klik(a, id)
        // The toast carries the server's JSON answer, so its message field is parsed out rather
        // than compared whole.
        assertEquals("Data tersimpan", JSONObject(toastSesudah { klik(a, R.id.layout_next) }).getString("message"))
        val app = StubServer.application("PL0102")
        // Seven flat fields are joined with the nested data.karyawan and the step number. Ticking
        // ckKaryawan3 gives karyawan "3", and the record's step is 3, so the string ends in
        // "|3|3".
        assertEquals("Tepung & telur|2500000|900000|Tidak Perlu|Ya|Ya|Ya|3|3",
            listOf("bahan", "pendapatan", "pengeluaran", "bpom", "halal", "izin", "butuhkaryawan").joinToString("|") { app.getString(it) } +
                "|" + app.getJSONObject("data").getString("karyawan") + "|" + app.getInt("step"))
    }

    @Test
    fun step5UploadsByCameraAndGalleryThenPosts() {
        val a = langkah("PL0105").get()
        Backend.until { a.page() is PeluangHal05Fragment }
        langkah5(a, "PL0105", R.id.layout_ktp to R.id.ivKTP, R.id.layout_sertifikat4 to R.id.ivSertifikat4, R.id.layout_bln1 to R.id.ivBulan1, listOf("1", "11"))
    }

    @Test
    fun step5CameraCancelledOrOutlivingTheScreen() {
        val c = langkah("PL0106")
        Backend.until { c.get().page() is PeluangHal05Fragment }
        kameraBatalLaluPulih(c, "PL0106")
    }
}
