/*
 * Collects the second step of a partnership form (a business title, three money amounts, an
 * optional location, two yes/no choices and an employee count) and posts them to the server.
 * onCreateView binds the views and attaches watchers that regroup the money fields with commas as
 * the user types. It also wires checkbox listeners that keep each yes/no pair opposite and the
 * four employee boxes exclusive. Tapping the next layout checks the required fields, strips the
 * commas out and hands the values to proses. proses builds a form-encoded body tagged with the
 * transaction code saved in shared preferences and queues a Volley POST.
 */
package com.valriria.koneksiku.module.usaha.kerjasama

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.R
import com.valriria.koneksiku.config.Api
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * View references are nullable fields filled in onCreateView; the listeners and watchers
 * dereference them with !!, so they may only run after the view has been inflated.
 */
class KerjasamaHal02Fragment : Fragment() {

    private var settings: SharedPreferences? = null
    private var layout_next: RelativeLayout? = null
    private var etJudulBisnis: EditText? = null
    private var etModal: EditText? = null
    private var etFixedCost: EditText? = null
    private var etKeuntungan: EditText? = null
    private var etLokasi: EditText? = null
    private var ckSudah: CheckBox? = null
    private var ckBelum: CheckBox? = null
    private var ckStrategiSudah: CheckBox? = null
    private var ckStrategiBelum: CheckBox? = null
    private var ckKaryawan1: CheckBox? = null
    private var ckKaryawan2: CheckBox? = null
    private var ckKaryawan3: CheckBox? = null
    private var ckKaryawan4: CheckBox? = null

    companion object {
        private val TAG = KerjasamaHal02Fragment::class.java.simpleName
        /**
         * Both parameters are ignored; the fragment gets an empty argument bundle, so nothing
         * passed here reaches the form.
         */
        fun newInstance(param1: String, param2: String): KerjasamaHal02Fragment {
            val fragment =
                KerjasamaHal02Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Reads the pixel height of the whole device display from the system resources,
         * independent of this fragment's own view or window.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }
    }

    var myContext: FragmentActivity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the host activity reachable through activityObj once the fragment has been
        // created.
        activityObj = activity
    }


    /**
     * Alpha animation played on the tapped next layout as touch feedback, before the form is
     * checked.
     */
    internal val buttonClick = AlphaAnimation(5F, 0.1F)
    /**
     * Currency formatter for the device's default locale; the money fields below use their own
     * US-grouping formatter instead.
     */
    val format: NumberFormat = NumberFormat.getCurrencyInstance()
    var activityObj: Activity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_kerjasama_hal_02, container, false)

        layout_next = rootView.findViewById(R.id.layout_next)
        etJudulBisnis = rootView.findViewById(R.id.etJudulBisnis)
        etModal = rootView.findViewById(R.id.etModal)
        etFixedCost = rootView.findViewById(R.id.etFixedCost)
        etKeuntungan = rootView.findViewById(R.id.etKeuntungan)
        etLokasi = rootView.findViewById(R.id.etLokasi)
        ckSudah = rootView.findViewById(R.id.ckSudah)
        ckBelum = rootView.findViewById(R.id.ckBelum)
        ckStrategiSudah = rootView.findViewById(R.id.ckStrategiSudah)
        ckStrategiBelum = rootView.findViewById(R.id.ckStrategiBelum)
        ckKaryawan1 = rootView.findViewById(R.id.ckKaryawan1)
        ckKaryawan2 = rootView.findViewById(R.id.ckKaryawan2)
        ckKaryawan3 = rootView.findViewById(R.id.ckKaryawan3)
        ckKaryawan4 = rootView.findViewById(R.id.ckKaryawan4)

        // Each money field gets its own watcher, because every watcher removes and re-adds itself
        // on the one EditText it formats.
        etModal!!.addTextChangedListener(onModalTextChangedListener())
        etFixedCost!!.addTextChangedListener(onEstimasiTextChangedListener())
        etKeuntungan!!.addTextChangedListener(onKeuntunganTextChangedListener())

        // The location pair acts as a single toggle: checking or unchecking either box sets the
        // other to the opposite state. The echo stops after one step, because the second
        // setChecked asks for the state the box already has, which does not fire its listener
        // again. Example: checking ckSudah unchecks ckBelum, whose listener then sets ckSudah to
        // true, a no-op.
        ckSudah!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                ckBelum!!.setChecked(!isChecked)
            }
        })

        ckBelum!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                ckSudah!!.setChecked(!isChecked)
            }
        })

        // Same opposite-state coupling for the strategy pair.
        ckStrategiSudah!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                ckStrategiBelum!!.setChecked(!isChecked)
            }
        })

        ckStrategiBelum!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                ckStrategiSudah!!.setChecked(!isChecked)
            }
        })

        // Checking any employee box clears the other three; unchecking a box changes nothing, so
        // all four can end up unchecked. The cleared boxes' listeners receive false and do
        // nothing, so no chain of updates follows.
        ckKaryawan1!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked == true){
                    ckKaryawan2!!.setChecked(false)
                    ckKaryawan3!!.setChecked(false)
                    ckKaryawan4!!.setChecked(false)
                }
            }
        })

        ckKaryawan2!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked == true){
                    ckKaryawan1!!.setChecked(false)
                    ckKaryawan3!!.setChecked(false)
                    ckKaryawan4!!.setChecked(false)
                }
            }
        })

        ckKaryawan3!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked == true){
                    ckKaryawan2!!.setChecked(false)
                    ckKaryawan1!!.setChecked(false)
                    ckKaryawan4!!.setChecked(false)
                }
            }
        })

        ckKaryawan4!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked == true){
                    ckKaryawan2!!.setChecked(false)
                    ckKaryawan3!!.setChecked(false)
                    ckKaryawan1!!.setChecked(false)
                }
            }
        })




        layout_next!!.setOnClickListener {
            it!!.startAnimation(buttonClick)

            // Only the yes boxes are read; because each pair is kept opposite, the no answer is
            // implied.
            val itemSudah = ckSudah!!.isChecked()
            val itemStrategiSudah = ckStrategiSudah!!.isChecked()
            // Boxes are tested in order 1 to 4 and the first checked one wins; when none is
            // checked, the count falls through to 4, the same as choosing the last box.
            var itemKaryawan = 4
            if(ckKaryawan1!!.isChecked() == true){
                itemKaryawan = 1
            } else if(ckKaryawan2!!.isChecked() == true){
                itemKaryawan = 2
            } else if(ckKaryawan3!!.isChecked() == true){
                itemKaryawan = 3
            } else {
                itemKaryawan = 4
            }


            // The title and the three money fields are required; location is not, so it may be
            // sent empty.
            if (etJudulBisnis!!.text.toString().equals("") ||
                etModal!!.text.toString().equals("") ||
                etFixedCost!!.text.toString().equals("") ||
                etKeuntungan!!.text.toString().equals("")
            ) {
                Toast.makeText(activity, "Data belum lengkap", Toast.LENGTH_LONG).show()

            } else {
                // The money text still holds the commas added by the watchers, so they are
                // stripped before sending, e.g. 1,250,000 goes out as 1250000.
                proses(
                    rootView.context,
                    etJudulBisnis!!.text.toString(),
                    etModal!!.text.toString().replace(",", ""),
                    etFixedCost!!.text.toString().replace(",", ""),
                    etKeuntungan!!.text.toString().replace(",", ""),
                    if (itemSudah == true) 1 else 0,
                    etLokasi!!.text.toString(),
                    if (itemStrategiSudah == true) 1 else 0,
                    itemKaryawan
                )

            }

        }

        // The root view must be focusable and hold focus for its key listener to receive key
        // events.
        rootView.setFocusableInTouchMode(true)
        rootView.requestFocus()
        // The check ignores the action, so both the down and the up event of the back key are
        // consumed.
        rootView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Consume the back key while this step is shown
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        return rootView

    }


    /**
     * Reformats the modal field with thousands separators after each edit. The watcher detaches
     * itself before setText and reattaches afterwards; without that, setText would trigger
     * afterTextChanged again and recurse. Example: typing 12345 gives 12,345 with the caret at the
     * end. Empty text, letters or a number beyond the Long range throw NumberFormatException,
     * which is printed and leaves the text as typed.
     */
    private fun onModalTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                etModal!!.removeTextChangedListener(this)
                try {
                    val originalString = s.toString()
                    var longval: Long = 0L
                    // Commas from the previous formatting pass are removed before parsing.
                    if (originalString.contains(",")) {
                        val tempVal = originalString.replace(",", "")
                        longval = tempVal.toLong()
                    } else {
                        longval = originalString.toLong()
                    }
                    // The US locale fixes the separator as a comma, matching the comma stripping
                    // above and on submit; the pattern groups every three digits.
                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                    formatter.applyPattern("#,###,###,###")
                    val formattedString = formatter.format(longval)

                    etModal!!.setText(formattedString)
                    // setText resets the cursor, so it is placed back at the end to let typing
                    // continue.
                    etModal!!.setSelection(etModal!!.text.length)

                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                etModal!!.addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // You can use this to capture what the user has actually typed
            }
        }
    }

    /**
     * Same formatting for the fixed cost field, with the same detach, parse and regroup steps and
     * the same handling of unparsable text.
     */
    private fun onEstimasiTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                etFixedCost!!.removeTextChangedListener(this)
                try {
                    val originalString = s.toString()
                    var longval: Long = 0L
                    if (originalString.contains(",")) {
                        val tempVal = originalString.replace(",", "")
                        longval = tempVal.toLong()
                    } else {
                        longval = originalString.toLong()
                    }
                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                    formatter.applyPattern("#,###,###,###")
                    val formattedString = formatter.format(longval)

                    etFixedCost!!.setText(formattedString)
                    etFixedCost!!.setSelection(etFixedCost!!.text.length)

                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                etFixedCost!!.addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // You can use this to capture what the user has actually typed
            }
        }
    }

    /**
     * Same formatting for the profit field, with the same detach, parse and regroup steps and the
     * same handling of unparsable text.
     */
    private fun onKeuntunganTextChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                etKeuntungan!!.removeTextChangedListener(this)
                try {
                    val originalString = s.toString()
                    var longval: Long = 0L
                    if (originalString.contains(",")) {
                        val tempVal = originalString.replace(",", "")
                        longval = tempVal.toLong()
                    } else {
                        longval = originalString.toLong()
                    }
                    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                    formatter.applyPattern("#,###,###,###")
                    val formattedString = formatter.format(longval)

                    etKeuntungan!!.setText(formattedString)
                    etKeuntungan!!.setSelection(etKeuntungan!!.text.length)

                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                etKeuntungan!!.addTextChangedListener(this)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // You can use this to capture what the user has actually typed
            }
        }
    }


    /**
     * Sends the step-two answers to Api.URL_KERJASAMA. The money strings must already be
     * comma-free. The outcome is only displayed, as a toast of the raw response text or of the
     * error.
     */
    fun proses(
        c: Context,
        JudulBisnis: String,
        Modal: String,
        FixedCost: String,
        Keuntungan: String,
        sudahadalokasi: Int,
        Lokasi: String,
        sudahadastrategi: Int,
        jumlahkaryawan: Int

    ) {

        // The transaction code comes from the shared preferences file named by
        // Api.PARAM_DATA_TRANSAKSI; if no code is stored, kodtran is sent empty. It is appended
        // without URL encoding, unlike the typed fields.
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

        // Typed values are URL-encoded into the body, with location and strategy as 1 or 0 and
        // the employee count as 1 to 4.
        val params = "step=2"+
                "&kodtran="+settings!!.getString(Api.KEY_KODTRAN, "")+
                "&bisnis="+URLEncoder.encode(JudulBisnis, "utf-8") +
                "&modal="+ URLEncoder.encode(Modal, "utf-8")+
                "&fixedcost="+ URLEncoder.encode(FixedCost, "utf-8")+
                "&keuntungan=" + URLEncoder.encode(Keuntungan, "utf-8") +
                "&punyalokasi="+sudahadalokasi.toString()+
                "&lokasi="+URLEncoder.encode(Lokasi, "utf-8") +
                "&strategi=" + sudahadastrategi.toString() +
                "&karyawan="+jumlahkaryawan.toString()

        // The anonymous subclass overrides the body and its content type, so the prebuilt string
        // is posted as a form instead of being built from getParams.
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            Api.URL_KERJASAMA,
            Response.Listener<String> { response ->
                Toast.makeText(c, response, Toast.LENGTH_SHORT).show()
            },
            Response.ErrorListener { error ->
                Toast.makeText(c, error.toString(), Toast.LENGTH_SHORT).show()
            }
        ) {
            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded; charset=UTF-8"
            }

            override fun getBody(): ByteArray {
                // Kotlin's toByteArray uses UTF-8 by default, matching the charset declared in the
                // content type.
                return params.toByteArray()
            }
        }

        // The request runs asynchronously on the queue from Api.requestQueue, so proses returns
        // before any response or error toast appears.
        val queue = Api.requestQueue(c)
        queue.add(stringRequest)

    }


}
