/*
 * Holds the app's server addresses, request keys and string keys in one object, plus a hex helper
 * and a shared Volley queue. Every endpoint URL is built when the object is first initialised,
 * from URL_GLOBAL. The server choice is therefore fixed the first time Api is touched. The queue
 * lives in two private fields that only the synchronized accessor reads and writes.
 */
package com.valriria.koneksiku.config

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

// shared endpoints, credentials and extra keys used across the app
object Api {
    // GLOBAL
    // The system property koneksiku.server points the app at another server, such as the stand-in.
    val URL_GLOBAL = System.getProperty("koneksiku.server") ?: "https://api.appserver.example/"
    /**
     * Properties initialise top to bottom, so URL_GLOBAL must stay above this line. The base must
     * end with a slash because the path is appended to it directly.
     */
    val URL_ROOT_BASIC = URL_GLOBAL + "v2/app/"
    /**
     * When the server property is set, uploads are read from that same base. Otherwise they come
     * from a fixed host that differs from the API host.
     */
    val URL_ASSET_FOLDER = System.getProperty("koneksiku.server")?.plus("assets/uploads/") ?: "https://www.appserver.example/assets/uploads/"
    val KEY_APIKEY = "YOUR_API_KEY"
    val KEY_EIS = "YOUR_EIS_KEY"
    val AUTH_USER = "YOUR_AUTH_USER"
    val AUTH_PASS = "YOUR_AUTH_PASS"
    val PARAM_DATA_PERMANENT = "PARAM_DATA_PERMANENT"
    val KEY_EMAIL = "EMAIL"
    val KEY_KODTRAN = "KODTRAN"
    val KEY_FOTO_KK = "FOTO_KK"
    val KEY_FOTO_JENIS = "FOTO_JENIS"
    val KEY_PREMIUM_DARI = "PREMIUM_DARI"
    val KEY_RIWAYAT_DARI = "PREMIUM_DARI"
    val KEY_UBAH_PROFILE_DARI = "UBAH_PROFILE_DARI"

    /**
     * Appends each character's code as lowercase hex with no padding or separator. "Hi" gives 48
     * then 69, so "4869", while a tab (code 9) adds only "9". An empty string gives an empty
     * result.
     */
    fun toHexString(text: String): String {
        val sb = StringBuffer()
        for (c in text.toCharArray()) {
            sb.append(Integer.toHexString(c.code))
        }
        return sb.toString()
    }

    /**
     * Read and written only inside the synchronized requestQueue method, so the queue and its
     * owner always change together across threads.
     */
    private var requestQueue: RequestQueue? = null
    private var requestQueueOwner: Context? = null

    /**
     * The app's one request queue, started on the application context the first time it is asked
     * for, so its dispatcher threads are not started again for every request. A queue left from
     * another application object is stopped first.
     */
    @Synchronized
    fun requestQueue(context: Context): RequestQueue {
        // Using the application context keeps the long-lived queue from holding on to an Activity
        // that was passed in.
        val application = context.applicationContext
        if (requestQueueOwner !== application) {
            requestQueue?.stop()
            requestQueue = Volley.newRequestQueue(application)
            requestQueueOwner = application
        }
        // The assertion holds because on the first call the owner is null, which never equals an
        // application object. The branch above has therefore already built the queue.
        return requestQueue!!
    }
    // GET URL BASIC
    val URL_GET_INFO = URL_ROOT_BASIC + "info?"
    /**
     * Entries ending in "?" are prefixes that a query string is appended to. Entries without it,
     * such as the registration and upload paths, are complete as they stand.
     */
    val URL_GET_KATEGORI = URL_ROOT_BASIC + "kategori?"
    val URL_GET_LIST = URL_ROOT_BASIC + "list?"
    val URL_GET_PROYEK = URL_ROOT_BASIC + "proyek?"
    val URL_GET_DETAIL = URL_ROOT_BASIC + "detail?"
    val URL_GET_STATUS = URL_ROOT_BASIC + "status?"
    val URL_GET_DOKUMEN = URL_ROOT_BASIC + "dokumen?"
    val URL_GET_UPTODATE = URL_ROOT_BASIC + "uptodate?"
    val URL_GET_HISTORY = URL_ROOT_BASIC + "history?"
    val URL_GET_SUBREK = URL_ROOT_BASIC + "subrek?"
    val URL_LOGIN_GMAIL = URL_ROOT_BASIC + "registrasi"
    val URL_REGISTRASI = URL_ROOT_BASIC + "registrasi"
    val URL_KERJASAMA = URL_ROOT_BASIC + "tambahkerjasama"
    val URL_PELUANG = URL_ROOT_BASIC + "tambahpeluang"
    val URL_SMS = URL_ROOT_BASIC + "sms"
    val URL_VERIFY_OTP = URL_ROOT_BASIC + "verifyotp"
    val URL_MINAT = URL_ROOT_BASIC + "minat"
    val URL_KERJASAMA_UPLOAD = URL_ROOT_BASIC + "upload"
    val URL_PELUANG_UPLOAD = URL_ROOT_BASIC + "uploadpeluang"
    val URL_PROFILE_UPLOAD = URL_ROOT_BASIC + "uploadprofile"
    val URL_LOGIN = URL_ROOT_BASIC + "login"
    val URL_PROFIL = URL_ROOT_BASIC + "profil?"
    val URL_PELAKSANA = URL_ROOT_BASIC + "pelaksana"

    /**
     * These key names travel alongside PARAM_DATA_TRANSAKSI, so senders and readers must share
     * these exact strings.
     */
    val PARAM_DATA_TRANSAKSI = "PARAM_DATA_TRANSAKSI"
    val KEY_TRANSAKSI_JENIS = "TRANSAKSI_JENIS"
    val KEY_TRANSAKSI_KATEGORI_ID = "TRANSAKSI_KATEGORI_ID"
    val KEY_TRANSAKSI_KATEGORI = "TRANSAKSI_KATEGORI"
    val KEY_TRANSAKSI_KATEGORI_PILIH = "TRANSAKSI_KATEGORI_PILIH"
    val KEY_TRANSAKSI_PROYEK_ID = "TRANSAKSI_PROYEK_ID"
    val KEY_FORM_ASAL = "FORM_ASAL"

    val URL_GET_PELUANG_DETAIL = URL_ROOT_BASIC + "peluangdetail?"
    val URL_GET_STATUS_PEMBAYARAN = URL_ROOT_BASIC + "statuspembayaran?"
    val URL_GET_PREMIUM = URL_ROOT_BASIC + "premium?"
    val URL_GET_KERJASAMA_HISTORY = URL_ROOT_BASIC + "hisorykerjasama?"
    val URL_GET_PELUANG_HISTORY = URL_ROOT_BASIC + "hisorypeluang?"
    val URL_GET_HISTORY_ALL = URL_ROOT_BASIC + "hisorypeluangsemua?"
    val URL_GET_STATUS_MEMBER = URL_ROOT_BASIC + "statusmember?"
    val URL_GET_VERSI_OS = URL_ROOT_BASIC + "versi?"
    val URL_GET_PELUANG = URL_ROOT_BASIC + "peluang?"

    val PARAM_DATA_PREMIUM = "PARAM_DATA_PREMIUM"
    val PARAM_DATA_RIWAYAT = "PARAM_DATA_RIWAYAT"
    val KEY_PREMIUM_JENIS = "PREMIUM_JENIS"
    val KEY_PREMIUM_GAMBAR = "PREMIUM_GAMBAR"
    val URL_PREMIUM_PAYMENT = URL_ROOT_BASIC + "pilih"
    val URL_UPDATE_PROFILE = URL_ROOT_BASIC + "ubahprofil"

    //VA STATUS
    val KEY_VA_BANK = "VA_BANK"
    val KEY_VA_NUM = "VA_NUM"
    val KEY_VA_EXP = "VA_EXP"
    val KEY_VA_REF = "VA_REF"
    val KEY_VA_AMOUNT = "VA_AMOUNT"
    val KEY_PAYID = "PAYID"
    val KEY_REFFERAL = "REFFERAL"
}
