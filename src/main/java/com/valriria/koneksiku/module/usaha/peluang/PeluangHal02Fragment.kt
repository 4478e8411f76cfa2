/*
 * Collects the second step of a business-opportunity form and sends it to the server, encrypted,
 * as a Volley POST. onCreateView binds the views and wires the listeners. Each group of three or
 * four checkboxes acts like a radio group: checking one unchecks its siblings and stores a numeric
 * code in an Int field, while each yes/no pair is kept opposite to each other. Two TextWatchers
 * add thousands separators to the amount fields as the user types, and the next button strips
 * those commas before calling proses. proses reads the stored transaction code, builds one
 * query-style string, encrypts it and posts it under the key "data".
 */
package com.valriria.koneksiku.module.usaha.peluang

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 * Use the [PeluangHal02Fragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PeluangHal02Fragment : Fragment() {
    var myContext: FragmentActivity? = null

    private var settings: SharedPreferences? = null
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    private lateinit var layout_next: RelativeLayout
    /**
     * Holds the last checked BPOM option: 1 for Ya, 0 for Tidak and 2 for Tidak Perlu. It starts
     * at 0, so a user who never touches the group sends the same value as an explicit Tidak.
     */
    var isBPOM = 0
    /**
     * Holds the number of the last checked ckKaryawan box, from 1 to 4. It stays 0 if no count box
     * is ever checked.
     */
    private var isKaryawanTotal = 0
    /**
     * Uses the same codes as isBPOM: 1 Ya, 0 Tidak, 2 Tidak Perlu, with 0 as the default when
     * nothing is chosen.
     */
    private var isSertifikat = 0

    private lateinit var ckBPOMYa: CheckBox
    private lateinit var ckBPOMTidak: CheckBox
    private lateinit var ckBPOMTidakPerlu: CheckBox
    private lateinit var ckSertifikasiYa: CheckBox
    private lateinit var ckSertifikasiTidak: CheckBox
    private lateinit var ckSertifikasiTidakPerlu: CheckBox

    private lateinit var ckKaryawan1: CheckBox
    private lateinit var ckKaryawan2: CheckBox
    private lateinit var ckKaryawan3: CheckBox
    private lateinit var ckKaryawan4: CheckBox

    private lateinit var ckKaryawanYa: CheckBox
    private lateinit var ckKaryawanTidak: CheckBox
    private lateinit var ckIzinYa: CheckBox
    private lateinit var ckIzinTidak: CheckBox

    private lateinit var etBahan: EditText
    private lateinit var etPendapatan: EditText
    private lateinit var etOperasional: EditText

    var activityObj: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the host activity as it is when the fragment is created.
        activityObj = activity

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        // Inflate the layout for this fragment
        
        val view = inflater.inflate(R.layout.fragment_peluang_hal_02, container, false)

        // All lateinit views are assigned here, before any listener below can read them. Touching
        // them before onCreateView runs throws.
        layout_next = view.findViewById(R.id.layout_next)
        ckBPOMYa = view.findViewById(R.id.ckBPOMYa)
        ckBPOMTidak = view.findViewById(R.id.ckBPOMTidak)
        ckBPOMTidakPerlu = view.findViewById(R.id.ckBPOMTidakPerlu)

        ckSertifikasiYa = view.findViewById(R.id.ckSertifikasiYa)
        ckSertifikasiTidak = view.findViewById(R.id.ckSertifikasiTidak)
        ckSertifikasiTidakPerlu = view.findViewById(R.id.ckSertifikasiTidakPerlu)
        etBahan = view.findViewById(R.id.etBahan)
        etPendapatan = view.findViewById(R.id.etPendapatan)
        etOperasional = view.findViewById(R.id.etOperasional)
        ckIzinYa = view.findViewById(R.id.ckIzinYa)
        ckIzinTidak = view.findViewById(R.id.ckIzinTidak)

        ckKaryawanYa = view.findViewById(R.id.ckKaryawanYa)
        ckKaryawanTidak = view.findViewById(R.id.ckKaryawanTidak)

        ckKaryawan1 = view.findViewById(R.id.ckKaryawan1)
        ckKaryawan2 = view.findViewById(R.id.ckKaryawan2)
        ckKaryawan3 = view.findViewById(R.id.ckKaryawan3)
        ckKaryawan4 = view.findViewById(R.id.ckKaryawan4)

        // The watchers are attached before any listener runs, so every amount the user types is
        // reformatted with commas.
        etPendapatan.addTextChangedListener(onPendapatanTextChangedListener())
        etOperasional.addTextChangedListener(onOperasionalTextChangedListener())

        // The listeners act only when a box becomes checked. Tapping a checked box to uncheck it
        // leaves isSertifikat at its last value, even though no box in the group is checked any
        // more.
        ckSertifikasiYa.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckSertifikasiTidak.isChecked = false
                ckSertifikasiTidakPerlu.isChecked = false
                isSertifikat = 1
            }
        }
        ckSertifikasiTidak.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckSertifikasiYa.isChecked = false
                ckSertifikasiTidakPerlu.isChecked = false
                isSertifikat = 0
            }
        }
        ckSertifikasiTidakPerlu.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckSertifikasiYa.isChecked = false
                ckSertifikasiTidak.isChecked = false
                isSertifikat = 2
            }
        }

        // Checking one count box unchecks the other three, so at most one stays checked.
        // isKaryawanTotal records which one it was.
        ckKaryawan1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckKaryawan2.isChecked = false
                ckKaryawan3.isChecked = false
                ckKaryawan4.isChecked = false
                isKaryawanTotal = 1
            }
        }
        ckKaryawan2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckKaryawan1.isChecked = false
                ckKaryawan3.isChecked = false
                ckKaryawan4.isChecked = false
                isKaryawanTotal = 2
            }
        }
        ckKaryawan3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckKaryawan2.isChecked = false
                ckKaryawan1.isChecked = false
                ckKaryawan4.isChecked = false
                isKaryawanTotal = 3
            }
        }
        ckKaryawan4.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckKaryawan2.isChecked = false
                ckKaryawan3.isChecked = false
                ckKaryawan1.isChecked = false
                isKaryawanTotal = 4
            }
        }


        // Works like the certification group above and fills isBPOM with the same 1/0/2 codes.
        ckBPOMYa.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckBPOMTidak.isChecked = false
                ckBPOMTidakPerlu.isChecked = false
                isBPOM = 1
            }
        }
        ckBPOMTidak.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckBPOMYa.isChecked = false
                ckBPOMTidakPerlu.isChecked = false
                isBPOM = 0
            }
        }
        ckBPOMTidakPerlu.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ckBPOMYa.isChecked = false
                ckBPOMTidak.isChecked = false
                isBPOM = 2
            }
        }

        // Each pair mirrors its partner: checking one unchecks the other, and unchecking one
        // checks the other. The partner's listener fires back but only sets the value that is
        // already there, and CompoundButton does not call its listener when the state is
        // unchanged, so the two listeners do not loop.
        ckIzinYa.setOnCheckedChangeListener { _, isChecked ->
            ckIzinTidak.isChecked = !isChecked
        }
        ckIzinTidak.setOnCheckedChangeListener { _, isChecked ->
            ckIzinYa.isChecked = !isChecked
        }

        ckKaryawanYa.setOnCheckedChangeListener { _, isChecked ->
            ckKaryawanTidak.isChecked = !isChecked
        }
        ckKaryawanTidak.setOnCheckedChangeListener { _, isChecked ->
            ckKaryawanYa.isChecked = !isChecked
        }





        layout_next.setOnClickListener {
            it.startAnimation(buttonClick)

            // These two values are read from the checkbox state at click time, unlike the three
            // group choices, which come from the Int fields.
            val checkBoxKaryawan: Int = if (ckKaryawanYa.isChecked) 1 else 0
            val checkBoxIzin: Int = if (ckIzinYa.isChecked) 1 else 0

            // Only bahan and pendapatan are required. An empty operasional passes this check and
            // is sent as an empty string.
            if (!etBahan.text.toString().equals("") && !etPendapatan.text.toString().equals("")) {
                // The commas added by the TextWatchers are removed here, so "1,250,000" is sent as
                // "1250000".
                proses(
                    view.context, etBahan.text.toString(),
                    etPendapatan.text.toString().replace(",", ""),
                    etOperasional.text.toString().replace(",", ""),
                    isBPOM,
                    checkBoxKaryawan,
                    checkBoxIzin,
                    isSertifikat,
                    isKaryawanTotal
                )
            } else {
                Toast.makeText(activity, "Data belum lengkap", Toast.LENGTH_LONG).show()
            }

        }



        view.isFocusableInTouchMode = true
        view.requestFocus()
        // The key listener returns false, so it never consumes a key event and the normal handling
        // still runs.
        view.setOnKeyListener { _, _, _ -> false }

        return view
    }

    fun proses(
        c: Context,
        bahan: String,
        pendapatan: String,
        operasional: String,
        bpom: Int,
        karyawan: Int,
        izin: Int,
        halal: Int,
        total: Int
    ) {

        // kodtran falls back to an empty string if no transaction code has been saved under
        // KEY_KODTRAN.
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val kodtran = settings.getString(Api.KEY_KODTRAN, "")


        // The certification choice is sent under the halal key. All fields are joined into one
        // query-style string before encryption, the typed ones URL-encoded.
        val param = "step=2&kodtran=$kodtran&bpom=${bpom.toString()}&halal=${halal.toString()}&bahan=${URLEncoder.encode(bahan, "utf-8")}&pendapatan=${URLEncoder.encode(pendapatan, "utf-8")}&operasional=${URLEncoder.encode(operasional, "utf-8")}&izin=$izin&butuhkaryawan=${karyawan.toString()}&karyawan=${total.toString()}"
        // The whole parameter string is encrypted with Api.KEY_EIS, so the individual fields are
        // not readable in the request.
        val encrypted = AESCrypt.encrypt(Api.KEY_EIS, param)



        // On success, the raw response body is shown in a short toast. On failure, the error's
        // toString is shown. Nothing else in the fragment changes either way.
        val stringRequest = object : StringRequest(Request.Method.POST, Api.URL_PELUANG,
            Response.Listener<String> { response ->
                Toast.makeText(c, response, Toast.LENGTH_SHORT).show()
            },
            Response.ErrorListener { error ->
                Toast.makeText(c, error.toString(), Toast.LENGTH_SHORT).show()
            }
        ) {
            // Sends the encrypted form data as the request body
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["data"] = encrypted
                return params
            }
        }

        // Queuing the request starts it asynchronously, and proses returns without waiting for the
        // reply.
        val requestQueue = Api.requestQueue(c)
        requestQueue.add(stringRequest)
    }



    /**
     * Reformats the revenue field with thousands separators after every edit.
     */
    private fun onPendapatanTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The watcher is removed before setText. Otherwise setText would call
                // afterTextChanged again and recurse without end. It is added back at the end, on
                // both the success and the exception path.
                etPendapatan.removeTextChangedListener(this)
                try {
                    var originalString = s.toString()

                    if(originalString.contains(",")) {
                        // Existing separators are removed first so the text parses as a plain
                        // number. For example, "1,2345" becomes 12345, which is then shown as
                        // "12,345".
                        originalString = originalString.replace(",".toRegex(), "")
                    }
                    // Empty text, any non-digit character, or a value beyond the Long range throws
                    // NumberFormatException. In that case the field is left exactly as the user
                    // typed it.
                    val longval = originalString.toLong()

                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                    // The pattern groups digits in threes, and Locale.US makes the separator a
                    // comma: 1234567 is formatted as "1,234,567".
                    formatter.applyPattern("#,###,###,###")
                    var formattedString = formatter.format(longval)

                    //setting text after format to EditText
                    etPendapatan.setText(formattedString)
                    // Replacing the text would otherwise reset the cursor, so it is moved to the
                    // end to let typing continue after the last digit.
                    etPendapatan.setSelection(etPendapatan.text.length)
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                etPendapatan.addTextChangedListener(this)
            }
        }
    }

    /**
     * Does the same as the revenue watcher, but for the operational-cost field: it strips commas,
     * parses the value as a Long, regroups it in threes and puts the cursor at the end.
     */
    private fun onOperasionalTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The watcher is detached while setText runs so the change does not trigger this
                // callback again, then attached again below.
                etOperasional.removeTextChangedListener(this)
                try {
                    var originalString = s.toString()

                    if(originalString.contains(",")) {
                        originalString = originalString.replace(",".toRegex(), "")
                    }
                    // A field cleared to empty fails to parse here, and the exception leaves it
                    // empty.
                    val longval = originalString.toLong()

                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                    formatter.applyPattern("#,###,###,###")
                    var formattedString = formatter.format(longval)

                    //setting text after format to EditText
                    etOperasional.setText(formattedString)
                    etOperasional.setSelection(etOperasional.text.length)
                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                etOperasional.addTextChangedListener(this)
            }
        }
    }

    companion object {
        private val TAG = PeluangHal02Fragment::class.java.simpleName


        /**
         * Computed on each access from the system display metrics, in pixels, and independent of
         * any fragment instance.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels

        fun newInstance(param1: String, param2: String) =
            PeluangHal02Fragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
