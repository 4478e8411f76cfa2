/*
 * Shows the detail of one business listing. onCreateView inflates the layout, binds the views into
 * the nullable fields, sizes the header image, and sends an encrypted GET for the listing whose
 * code is stored in the transaction preferences; the reply fills the texts, the photos and the
 * verification icons. It also calls status to load the member's two premium flags into fields, and
 * it wires the interest layout to proses, which POSTs the email and transaction code. All three
 * requests send the same Basic auth and apikey headers. The detail callback dereferences the view
 * fields with !!, so it relies on onCreateView having bound them first.
 */
package com.valriria.koneksiku.module.usaha

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.github.siyamed.shapeimageview.CircularImageView
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.GeneralSecurityException
import org.json.JSONException

/**
 * Volley delivers responses on the main thread, so the listeners below can touch views directly;
 * the fields stay null until onCreateView binds them.
 */
class DetailUsahaFragment : Fragment() {

    /**
     * Captured in onCreate from the host activity; it is null if the fragment has no host at that
     * point.
     */
    var activityObj : Activity? = null

    internal val buttonClick = AlphaAnimation(5f,.1f)

    var myContext: FragmentActivity? = null

    var ivGambar: RoundedImageView? = null
    var tvJudul: TextView? = null
    var tvPendapatan: TextView? = null
    var tvPengeluaran: TextView? = null
    var tvBidang: TextView? = null
    var tvIzin: TextView? = null
    var tvBPOM: TextView? = null
    var tvHalal: TextView? = null
    var tvDibutuhkan: TextView? = null
    var tvTempat: TextView? = null
    var tvBahan: TextView? = null
    var tvKeahlian: TextView? = null
    var tvSertifikat: TextView? = null
    var tvPelaksana : TextView? = null
    var tvInvestor : TextView? = null
    var tvPemilik : TextView? = null

    var ivDataDiri : ImageView? = null
    var ivWawancara : ImageView? = null
    var ivKaryawan : ImageView? = null
    var ivSertifikat : ImageView? = null
    var ivTempat : ImageView? = null

    var tvNama: TextView? = null
    var foto2: CircularImageView? = null
    var layout_minat : RelativeLayout? =null
    var layout_gambar: RelativeLayout? = null

    /**
     * Both stay 0 until a status response assigns them from the integer fields umkm and vendor.
     */
    var iStatusUMKMPremium: Int = 0
    var iStatusVendorPremium: Int = 0

    /**
     * Not assigned in the shown code; onCreateView and status each declare a local named settings
     * that shadows it.
     */
    private var settings: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_detailusaha, container, false)


        layout_gambar = rootView.findViewById(R.id.layout_gambar)
        ivGambar = rootView.findViewById(R.id.ivGambar)
        tvJudul = rootView.findViewById(R.id.tvJudul)
        tvPendapatan = rootView.findViewById(R.id.tvPendapatan)
        tvPengeluaran = rootView.findViewById(R.id.tvPengeluaran)
        tvBidang = rootView.findViewById(R.id.tvBidang)
        tvIzin = rootView.findViewById(R.id.tvIzin)
        tvBPOM = rootView.findViewById(R.id.tvBPOM)
        tvHalal = rootView.findViewById(R.id.tvHalal)
        tvDibutuhkan = rootView.findViewById(R.id.tvDibutuhkan)
        tvTempat = rootView.findViewById(R.id.tvTempat)
        tvBahan = rootView.findViewById(R.id.tvBahan)
        tvKeahlian = rootView.findViewById(R.id.tvKeahlian)
        tvSertifikat = rootView.findViewById(R.id.tvSertifikat)
        tvPelaksana = rootView.findViewById(R.id.tvPelaksana)
        tvInvestor = rootView.findViewById(R.id.tvInvestor)
        tvPemilik = rootView.findViewById(R.id.tvPemilik)

        ivDataDiri = rootView.findViewById(R.id.ivDataDiri)
        ivWawancara = rootView.findViewById(R.id.ivWawancara)
        ivKaryawan = rootView.findViewById(R.id.ivKaryawan)
        ivSertifikat = rootView.findViewById(R.id.ivSertifikat)
        ivTempat = rootView.findViewById(R.id.ivTempat)

        tvNama = rootView.findViewById(R.id.tvNama)

        foto2 = rootView.findViewById(R.id.foto2)

       layout_minat = rootView.findViewById(R.id.layout_minat)



        // The header height is derived from the screen width, e.g. 1080 px wide gives 1080 * 0.58
        // = 626.4, truncated to 626 px.
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val layoutParams = layout_gambar!!.layoutParams
        layoutParams.height = (screenWidth * 0.58).toInt()
        layout_gambar!!.layoutParams = layoutParams

        // proses reads the email and transaction code at click time, so it sends whatever values
        // are stored then.
        layout_minat!!.setOnClickListener{
            proses(it.context)
        }


        val settings = rootView.context.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // A missing key yields the empty-string default, and the request is still sent with it.
        val email = settings.getString(Api.KEY_EMAIL, "")


        val settingsTransaksi = rootView.context.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val kodtran = settingsTransaksi.getString(Api.KEY_KODTRAN, "")


        // The plain text has the form email=<stored email>&kodtran=<stored code> and is encrypted
        // whole with Api.KEY_EIS.
        val query = "email=" + email + "&kodtran=" + kodtran
        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, query)

        val requestQueue = Api.requestQueue(rootView.context)
        // The ciphertext is URL-encoded, then passed through Api.toHexString, and the result
        // becomes the single data parameter.
        val url = Api.URL_GET_PELUANG_DETAIL + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))

        val jsonObjectRequest =  object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    try {
                        // getJSONArray throws JSONException if results is absent; the catch below
                        // swallows it and leaves the views unchanged.
                        val jsonArray = response.getJSONArray("results")

                        // Every element overwrites the same views, so with several results the
                        // last one is what stays on screen; an empty array changes nothing.
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            tvJudul!!.text = jsonObject.getString("judul")
                            // The raw value gets the suffix "/ Bulan", e.g. 500000 shows as
                            // 500000/ Bulan.
                            tvPendapatan!!.text = jsonObject.getString("pendapatan") + "/ Bulan"
                            tvPengeluaran!!.text = jsonObject.getString("pengeluaran") + "/ Bulan"
                            tvBidang!!.text = jsonObject.getString("bidang")
                            tvIzin!!.text = jsonObject.getString("izin")
                            tvBPOM!!.text = jsonObject.getString("bpom")
                            tvHalal!!.text = jsonObject.getString("halal")
                            tvDibutuhkan!!.text = jsonObject.getString("butuhkaryawan")
                            tvTempat!!.text = jsonObject.getString("tempat")
                            tvBahan!!.text = jsonObject.getString("bahan")
                            tvKeahlian!!.text = jsonObject.getString("keahlian")
                            tvSertifikat!!.text = jsonObject.getString("sertifikasi")
                            tvPelaksana!!.text = jsonObject.getString("pelaksana")
                            tvInvestor!!.text = jsonObject.getString("investor")
                            tvPemilik!!.text = jsonObject.getString("pemilik")
                            tvNama!!.text = jsonObject.getString("pengguna")

                            // Only the exact string Ya hides the interest layout; any other value,
                            // including a different case, shows it.
                            if (jsonObject.getString("owner")=="Ya"){
                                layout_minat!!.visibility = View.GONE
                            }else{
                                layout_minat!!.visibility = View.VISIBLE
                            }

                            val mURL = jsonObject.getString("foto")

                            // A value containing https is loaded as given; otherwise it is treated
                            // as a relative name, e.g. a.jpg becomes Api.URL_ASSET_FOLDER + a.jpg.
                            // On failure ic_user_blank is shown.
                            if(mURL.contains("https")){
                                Picasso.with(rootView.context)
                                        .load(jsonObject.getString("foto"))
                                        .error(R.drawable.ic_user_blank) .into(foto2)

                            }else{
                                Picasso.with(rootView.context)
                                        .load(Api.URL_ASSET_FOLDER + jsonObject.getString("foto"))
                                        .error(R.drawable.ic_user_blank) .into(foto2)
                            }


                            // Each badge shows ic_verified only when its field equals the
                            // case-sensitive string Ya; all other values show ic_unverified.
                            if (jsonObject.getString("dokumen") =="Ya"){
                                ivDataDiri!!.setImageResource(R.drawable.ic_verified)
                            }else{
                                ivDataDiri!!.setImageResource(R.drawable.ic_unverified)
                            }

                            if (jsonObject.getString("wawancara") =="Ya"){
                                ivWawancara!!.setImageResource(R.drawable.ic_verified)
                            }else{
                                ivWawancara!!.setImageResource(R.drawable.ic_unverified)
                            }

                            if (jsonObject.getString("karyawan") =="Ya"){
                                ivKaryawan!!.setImageResource(R.drawable.ic_verified)
                            }else{
                                ivKaryawan!!.setImageResource(R.drawable.ic_unverified)
                            }

                            if (jsonObject.getString("keahlian") =="Ya"){
                                ivSertifikat!!.setImageResource(R.drawable.ic_verified)
                            }else{
                                ivSertifikat!!.setImageResource(R.drawable.ic_unverified)
                            }

                            // This badge is verified only when tempat is exactly Bangunan, the
                            // same value shown in tvTempat above.
                            if (jsonObject.getString("tempat") =="Bangunan"){
                                ivTempat!!.setImageResource(R.drawable.ic_verified)
                            }else{
                                ivTempat!!.setImageResource(R.drawable.ic_unverified)
                            }


                            // Unlike foto, gambar is always prefixed with the asset folder.
                            // no_pic_image is shown if loading fails.
                            Picasso.with(rootView.context)
                                    .load(Api.URL_ASSET_FOLDER + jsonObject.getString("gambar"))
                                    .error(R.drawable.no_pic_image).into(ivGambar)


                        }

                    } catch (e: JSONException) {
                        // Any missing key makes getString throw and stops this loop. Views already
                        // set keep their new values, while the later views keep their previous
                        // ones.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {
        }) {

            /**
             * Passing some request headers * */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // The credentials are joined as user:pass, then Base64-encoded without line
                // wrapping for the Basic scheme.
                val auth = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val encodeValue = Base64.encodeToString(auth.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $encodeValue"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // The initial timeout is 0 ms with at most one retry, and the default backoff multiplier
        // is kept.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        requestQueue.add(jsonObjectRequest)


        // The root view must be focusable and focused, or the key listener below never receives
        // key events.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // Returning true for the back key's ACTION_DOWN consumes that event while this view has
        // focus; every other key and action returns false and passes through.
        rootView.setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
        }
        // The status request is queued after the detail request, and the two responses may arrive
        // in either order.
        status(rootView.context)

        return rootView
    }

    /**
     * The query carries only the email, encrypted the same way as the detail request.
     */
    @Throws(UnsupportedEncodingException::class, GeneralSecurityException::class)
    fun status(c: Context) {
        // requireActivity throws IllegalStateException if the fragment is not attached; from
        // onCreateView it is attached.
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email = settings.getString(Api.KEY_EMAIL, "")
        val query = "email=" + email
        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, query)
        Log.d("sdfsdfsd", "fdfd:" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8")))
        val requestQueue = Api.requestQueue(c)
        // The URL is built the same way as the detail URL, but the encrypted query holds only the
        // email.
        val url = Api.URL_GET_STATUS_MEMBER + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))

        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    Log.d("sdfsdfsd", "fdfd:" + response)

                    try {
                        val jsonArray = response.getJSONArray("results")

                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)


                            // getInt throws JSONException if the value is missing or not numeric.
                            // The catch then leaves the flags at their last values.
                            iStatusUMKMPremium = jsonObject.getInt("umkm")
                            iStatusVendorPremium = jsonObject.getInt("vendor")


                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { }) {

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                val auth = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val encodeValue = Base64.encodeToString(auth.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $encodeValue"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Sends a form POST to Api.URL_MINAT with the stored email and transaction code. It is
     * triggered by a tap on layout_minat.
     */
    fun proses(c:Context) {
        val settings = c.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val kodtran = settings.getString(Api.KEY_KODTRAN, "")


        val settingsemail = c.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email = settingsemail.getString(Api.KEY_EMAIL, "")


        // The success toast is shown for any successful reply, whatever its body. A failure shows
        // error.toString() instead.
        val stringRequest = object : StringRequest(
                Request.Method.POST, Api.URL_MINAT,
                Response.Listener<String> { _ ->
                    Toast.makeText(c, "Data Berhasil Dikirim", Toast.LENGTH_LONG).show()
                },
                Response.ErrorListener { error ->
                    Toast.makeText(c, error.toString(), Toast.LENGTH_LONG).show()
                }) {

            // Volley form-encodes these parameters into the POST body; a null preference is
            // replaced by an empty string.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["email"] = email ?: ""
                params["kodtran"] = kodtran ?: ""
                return params
            }

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                val auth = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val encodeValue = Base64.encodeToString(auth.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $encodeValue"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }



        // The request goes through the same Api.requestQueue helper as the two GET requests.
        val queue = Api.requestQueue(c)
        queue.add(stringRequest)
    }


    companion object {

        private val TAG = DetailUsahaFragment::class.java.simpleName


        /**
         * Returns a fragment whose argument bundle is empty; param1 and param2 are not put into
         * it.
         */
        fun newInstance(param1: String, param2: String): DetailUsahaFragment {
            val fragment = DetailUsahaFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }



        //Get the screen height.
        fun getScreenHeight(): Int {
            // Reads the height in pixels from the system display metrics, without needing a
            // Context or an attached fragment.
            return Resources.getSystem().displayMetrics.heightPixels
        }

    }
}
