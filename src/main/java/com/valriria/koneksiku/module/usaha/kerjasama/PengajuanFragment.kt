/*
 * Lists the entries returned by the kerjasama history endpoint and lets the user add a new one or
 * go back to one. When its view is built, the fragment sends two GET requests. One loads the
 * history into a RecyclerView and the two summary counters. The other reads a member flag. Tapping
 * the add area sends a POST and then switches the host activity to the first form fragment. Every
 * request carries the stored email, AES-encrypted, plus the same Basic auth and apikey headers.
 * The nested adapter shares its list with the fragment and, on a row tap, either shows a dialog
 * for the row's status or reopens the form fragment for the row's step.
 */
package com.valriria.koneksiku.module.usaha.kerjasama

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * onCreateView must run before data(), because data() and its reply dereference, with !!, the
 * list, adapter and views that onCreateView assigns.
 */
class PengajuanFragment : Fragment() {
    private var settings: SharedPreferences? = null
    var recyclerView: RecyclerView? = null
    /**
     * The adapter is built around the same MyList object, not a copy, so data() changes the rows
     * by editing MyList and then notifying the adapter.
     */
    private var mAdapter: MyAdapter? = null
    private var MyList: MutableList<MyModel>? = null
    /**
     * One animation instance, shared by every tap on the add area, running from alpha 5 to 0.1 on
     * the tapped view before tambah() is called.
     */
    internal val buttonClick = AlphaAnimation(5f, 0.1f)
    /**
     * Both are set by each data() reply: the number of rows in results, and how many of those rows
     * have the status Disetujui.
     */
    var iTotPengajuan = 0
    var iTotDiterima = 0
    /**
     * Overwritten by status() with the umkm value of the last element in results; it stays 0 until
     * a reply with at least one element arrives.
     */
    var iStatusUMKMPremium = 0
    /**
     * Captured in onCreate, so it holds the activity the fragment is attached to at that moment.
     */
    var activityObj: Activity? = null
    var myContext: FragmentActivity? = null

    /**
     * Summary counters, written by data() only after its whole results loop has finished.
     */
    var tvJmlDiterima: TextView? = null
    var tvJmlPengajuan: TextView? = null
    /**
     * Tap target that calls tambah().
     */
    var layout_tambah_pengajuan: RelativeLayout? = null
    /**
     * Placeholder shown instead of the list when results is empty.
     */
    var layout_tidak_ada_data: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_pengajuan, container, false)

        // All view lookups happen before data() and status() are called below, because the reply
        // callbacks write into these fields.
        tvJmlDiterima = view.findViewById(R.id.tvJmlDiterima)
        tvJmlPengajuan = view.findViewById(R.id.tvJmlPengajuan)
        layout_tambah_pengajuan = view.findViewById(R.id.layout_tambah_pengajuan)
        layout_tidak_ada_data = view.findViewById(R.id.layout_tidak_ada_data)

        recyclerView = view.findViewById(R.id.recyclerView)
        // A new list is made each time the view is created, and the adapter receives this exact
        // instance.
        MyList = ArrayList()
        mAdapter = MyAdapter(view.context, MyList!!)

        val mLayoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(mLayoutManager)
        // This is a vertical LinearLayoutManager, so each row is alone in its one column. At
        // density 3.0, spacing is 3 px on both sides. Only position 0 gets a top offset.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView!!.setItemAnimator(DefaultItemAnimator())
        recyclerView!!.setAdapter(mAdapter)
        // The list does not dispatch nested scroll events to a scrolling parent.
        recyclerView!!.setNestedScrollingEnabled(false)

        layout_tambah_pengajuan!!.setOnClickListener { v ->
            v.startAnimation(buttonClick)
            // Passes the root view's context, which tambah() casts to KerjasamaActivity when the
            // POST succeeds.
            tambah(view.context)
        }

        // The root takes focus so that key events reach it; the listener returns false, so it
        // consumes none of them and default key handling still runs.
        view.setFocusableInTouchMode(true)
        view.requestFocus()
        view.setOnKeyListener { _, _, _ -> false }

        // Both requests are queued together and may answer in either order; data() writes the list
        // and counters, status() writes only iStatusUMKMPremium, so neither depends on the other.
        data(view.context)

        status(view.context)

        return view
    }

    /**
     * Sends a POST whose form body has one field, data, holding the encrypted email string. The
     * response body is ignored: any successful reply switches the host activity to
     * KerjasamaHal01Fragment, and an error is shown as a short Toast of the error's text.
     */
    fun tambah(c: Context) {
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // A missing stored email falls back to an empty string; the request is still sent.
        val email: String? = settings!!.getString(Api.KEY_EMAIL, "")
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Api.URL_KERJASAMA,
            Response.Listener<String> { _ ->
                (c as KerjasamaActivity).loadFragment(KerjasamaHal01Fragment())
            },
            Response.ErrorListener { error ->
                Toast.makeText(c, error.toString(), Toast.LENGTH_SHORT).show()
            }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()
                // Volley reads getParams when it builds the POST body, so the encryption runs at
                // that point rather than when the request object is created.
                params["data"] = AESCrypt.encrypt(Api.KEY_EIS, "email=" + email)
                return params
            }

            // Passing some request headers
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // The same three headers go out on every request in this class: a Basic credential
                // made of Api.AUTH_USER and Api.AUTH_PASS joined by a colon, the form content
                // type, and the apikey.
                val headers: HashMap<String, String> = HashMap<String, String>()
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                // NO_WRAP keeps the Base64 output on one line; a line break inside the value would
                // break the Authorization header.
                val auth: String = "Basic " + Base64.encodeToString(
                    creds.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = auth
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }

        // add() returns at once; the listeners above run later, when the reply arrives.
        val requestQueue: RequestQueue = Api.requestQueue(c) //Creating a Request Queue
        requestQueue.add(stringRequest)
    }

    /**
     * Reloads the history. The list is emptied at once, then a GET whose query carries the
     * encrypted email refills it from the results array. After the loop the adapter is notified
     * and both counters are written, and either the placeholder or the list is shown depending on
     * whether results is empty.
     */
    fun data(c: Context) {
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email: String? = settings!!.getString(Api.KEY_EMAIL, "")
        val paramCenc = "email=" + email
        val aesCenc = AESCrypt.encrypt(
            Api.KEY_EIS,
            paramCenc
        )
        // Cleared before the request goes out, so until the reply arrives the adapter holds no
        // rows.
        MyList!!.clear()
        // Setting the same adapter again makes the RecyclerView drop the views it was showing for
        // the old rows.
        recyclerView!!.setAdapter(mAdapter)
        val queue = Api.requestQueue(c)
        // The ciphertext is URL-encoded, then passed through Api.toHexString, and the result is
        // appended after data= on the history URL.
        val url: String = Api.URL_GET_KERJASAMA_HISTORY + "data=" + Api.toHexString(URLEncoder.encode(aesCenc, "utf-8"))
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null, object : Response.Listener<JSONObject?> {
            override fun onResponse(response: JSONObject?) {
                try {
                    // A reply without results, or a row missing any key read below, throws
                    // JSONException. Rows added before the throw stay in MyList, but the notify
                    // and counter updates after the loop are skipped.
                    val array: JSONArray = response!!.getJSONArray("results")
                    // Both counters are reset on each reply, so a repeated call does not add to
                    // earlier totals. Example: three rows with statuses Proses, Disetujui and
                    // Disetujui give 3 submitted and 2 accepted.
                    iTotPengajuan = array.length()
                    iTotDiterima = 0

                    // Visibility is set before any row is parsed, so an empty array shows the
                    // placeholder without entering the loop.
                    if (array.length() > 0) {
                        layout_tidak_ada_data!!.setVisibility(View.GONE)
                        recyclerView!!.setVisibility(View.VISIBLE)
                    } else {
                        layout_tidak_ada_data!!.setVisibility(View.VISIBLE)
                        recyclerView!!.setVisibility(View.GONE)
                    }

                    val count: Int = array.length()

                    for (i in 0 until count) {
                        val jsonObject: JSONObject = array.getJSONObject(i)

                        // Arguments follow MyModel's constructor order, and the hp key fills
                        // penanggungjawabhp. getInt on id and step throws if the value cannot be
                        // read as a number.
                        val m: MyModel = MyModel(
                            jsonObject.getInt("id"),
                            jsonObject.getString("usaha"),
                            jsonObject.getString("tanggal"),
                            jsonObject.getInt("step"),
                            jsonObject.getString("status"),
                            jsonObject.getString("kodtran"),
                            jsonObject.getString("jenis"),
                            jsonObject.getString("penanggungjawab"),
                            jsonObject.getString("hp"),
                            jsonObject.getString("tahapawal"),
                            jsonObject.getString("tahapakhir"),
                            jsonObject.getString("alasan")
                        )


                        // An exact, case-sensitive match; any other spelling of the status is not
                        // counted.
                        if(jsonObject.getString("status").equals("Disetujui")){
                            iTotDiterima++
                        }

                        MyList!!.add(m)
                    }

                    // One full refresh for the whole batch, rather than per-row insert notices.
                    mAdapter!!.notifyDataSetChanged()
                    // Joining with an empty string turns the Int into text; passing the Int
                    // straight to setText would be read as a string resource id.
                    tvJmlDiterima!!.setText(""+iTotDiterima)
                    tvJmlPengajuan!!.setText(""+iTotPengajuan)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener { error -> error.printStackTrace() }) {
            /**
             * Passing some request headers
             */
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: HashMap<String, String> = HashMap<String, String>()
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                val auth: String = "Basic " + Base64.encodeToString(
                    creds.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = auth
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }

        // An initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.0; this
        // replaces Volley's default policy for this request only.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        queue.add(jsonObjectRequest)
    }

    /**
     * Fetches the member status with the same encrypted email query and stores the umkm field in
     * iStatusUMKMPremium; nothing on screen changes. Both the hex query and the reply are written
     * to the debug log.
     */
    fun status(c: Context) {
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email: String? = settings!!.getString(Api.KEY_EMAIL, "")
        val paramCenc = "email=" + email
        val aesCenc = AESCrypt.encrypt(
            Api.KEY_EIS,
            paramCenc
        )

        // Logs the same hex string that is built into the URL below.
        Log.d("sdfsdfsd", "fdfd:" + Api.toHexString(URLEncoder.encode(aesCenc, "utf-8")))

        val queue = Api.requestQueue(c)
        val url: String = Api.URL_GET_STATUS_MEMBER + "data=" + Api.toHexString(URLEncoder.encode(aesCenc, "utf-8"))

        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null, object : Response.Listener<JSONObject?> {
            override fun onResponse(response: JSONObject?) {
                Log.d("sdfsdfsd", "fdfd:" + response)
                try {
                    val array: JSONArray = response!!.getJSONArray("results")
                    val count: Int = array.length()
                    // Each element overwrites the field, so only the last umkm value remains; an
                    // empty results array leaves the previous value in place.
                    for (i in 0 until count) {
                        val jsonObject: JSONObject = array.getJSONObject(i)
                        iStatusUMKMPremium = jsonObject.getInt("umkm")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        }, Response.ErrorListener { error -> error.printStackTrace() }) {
            // Passing some request headers
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: HashMap<String, String> = HashMap<String, String>()
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                val auth: String = "Basic " + Base64.encodeToString(
                    creds.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = auth
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // Same retry policy as in data().
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
    queue.add(jsonObjectRequest)
    }


    /**
     * Binds MyModel rows to item_row_pengajuan_history. It keeps the list reference it is given,
     * so it shows whatever the fragment has put in that list once notified.
     */
    class MyAdapter // Provide a suitable constructor (depends on the kind of dataset)
        (private val context: Context, private var MyList: MutableList<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Each holder keeps the bound values in its TextViews; the click handler later reads
             * them back from these views, not from MyModel.
             */
            var id: TextView = view.findViewById(R.id.id)
            var tvStatus: TextView = view.findViewById(R.id.tvStatus)
            var kodtran: TextView = view.findViewById(R.id.kodtran)
            var tvJudul: TextView = view.findViewById(R.id.tvJudul)
            var tvTahapTerakhir: TextView = view.findViewById(R.id.tvTahapTerakhir)
            var tvTahapAwal: TextView = view.findViewById(R.id.tvTahapAwal)
            var tvAlasan: TextView = view.findViewById(R.id.tvAlasan)
            var tvJenis: TextView = view.findViewById(R.id.tvJenis)
            var tvPenanggungJawab: TextView = view.findViewById(R.id.tvPenanggungJawab)
            var tvPenanggungJawabHP: TextView = view.findViewById(R.id.tvPenanggungJawabHP)
            var tvTanggal: TextView = view.findViewById(R.id.tvTanggal)
            var step: TextView = view.findViewById(R.id.step)
            /**
             * Shows a drawable chosen from the row's status.
             */
            var gambar: ImageView = view.findViewById(R.id.ivStatus)
            var layout_main: RelativeLayout = view.findViewById(R.id.layout_main)
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_pengajuan_history, parent, false)
            return MyViewHolder(itemView)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            val data = MyList[position]
            // The item view's context may be a wrapper; getActivity unwraps it when the row is
            // tapped.
            val my_context = holder.itemView.context

            holder.id.setText(data.id.toString())
            holder.tvJudul.setText(data.usaha)
            holder.tvTanggal.setText(data.tanggal)
            // Spaces become line breaks for display, so a status that contains a space no longer
            // matches Proses, Disetujui or Ditolak in the click handler and is handled by step
            // instead.
            holder.tvStatus.setText(data.status?.replace(" ", "\n"))
            // Stored as text so that the click handler can read it back with toInt.
            holder.step.setText(data.step.toString())
            holder.kodtran.setText(data.kodtran)
            holder.tvJenis.setText(data.jenis)
            holder.tvPenanggungJawab.setText(data.penanggungjawab)
            holder.tvPenanggungJawabHP.setText(data.penanggungjawabhp)
            holder.tvTahapTerakhir.setText(data.tahapakhir)
            holder.tvTahapAwal.setText(data.tahapawal)
            holder.tvAlasan.setText(data.alasan)

            // The three known statuses each get their own icon and text colour; any other value,
            // including null, gets the incomplete icon.
            if(data.status == "Proses"){
                holder.gambar.setImageResource(R.drawable.v3_proses)
                holder.tvStatus.setTextColor(Color.parseColor("#07BBC7"))
            }else if(data.status == "Disetujui"){
                holder.gambar.setImageResource(R.drawable.v3_disetujui)
                holder.tvStatus.setTextColor(Color.parseColor("#219653"))
            }else if(data.status == "Ditolak"){
                holder.gambar.setImageResource(R.drawable.v3_ditolak)
                holder.tvStatus.setTextColor(Color.parseColor("#EC5E5E"))
            }else{
                holder.gambar.setImageResource(R.drawable.v3_incomplete)
                holder.tvStatus.setTextColor(Color.parseColor("#FFE600"))
            }

            // A new listener is set on every bind, replacing the one from the holder's previous
            // row, so a tap always acts on the row currently shown.
            holder.layout_main.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // A new animation for each tap, with the same alpha range as the fragment's
                    // shared one.
                    val buttonClick = AlphaAnimation(5f, 0.1f)
                    v!!.startAnimation(buttonClick)

                    //Shared Preference
                    val mContext = getActivity(my_context)
                    val settings: SharedPreferences = mContext.getSharedPreferences(
                        Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE
                    )

                    //Shared Preferences
                    val editor: SharedPreferences.Editor = settings.edit()

                    //Kita tambahkan ke SharedPreference
                    editor.putString(Api.KEY_KODTRAN, holder.kodtran.getText().toString())
                    // commit writes synchronously, so the kodtran is stored before any dialog
                    // opens or fragment loads below.
                    editor.commit()

                    // The branch is chosen from the displayed status text. Each of the three known
                    // statuses opens its own dialog, filled from this holder's views, and both
                    // layout_berlangganan and ivBatal close it.
                    if(holder.tvStatus.text.toString().equals("Proses")){
                        val view2 = LayoutInflater.from(mContext).inflate(R.layout.dialog_kerjasama_proses, null)
                        val builder =
                            AlertDialog.Builder(mContext
                            )
                                .setView(view2)
                        // show() creates and displays the dialog; the dismiss listeners below
                        // close this returned instance.
                        val mAlertDialog = builder.show()


                        view2.findViewById<TextView>(R.id.tvJudul).setText(": "+holder.tvJudul.text)
                        view2.findViewById<TextView>(R.id.tvTanggalProses).setText(": "+holder.tvTanggal.text)
                        view2.findViewById<TextView>(R.id.tvTahapAwal).setText(": "+holder.tvTahapAwal.text)
                        view2.findViewById<TextView>(R.id.tvTahapAkhir).setText(holder.tvTahapTerakhir.text.toString())
                        view2.findViewById<RelativeLayout>(R.id.layout_berlangganan).setOnClickListener { mAlertDialog.dismiss() }
                        view2.findViewById<ImageView>(R.id.ivBatal).setOnClickListener { mAlertDialog.dismiss() }
                    }else if(holder.tvStatus.text.toString().equals("Disetujui")){
                        val view2 = LayoutInflater.from(mContext).inflate(R.layout.dialog_kerjasama_disetujui, null)
                        val builder =
                            AlertDialog.Builder(mContext
                            )
                                .setView(view2)
                        val mAlertDialog = builder.show()

                        view2.findViewById<TextView>(R.id.tvJudul).setText(": "+holder.tvJudul.text)
                        view2.findViewById<TextView>(R.id.tvPenanggungJawab).setText(": "+holder.tvPenanggungJawab.text)
                        view2.findViewById<TextView>(R.id.tvPenanggungJawabHP).setText(": "+holder.tvPenanggungJawabHP.text)
                        view2.findViewById<TextView>(R.id.tvTanggalProses).setText(holder.tvTanggal.text.toString())
                        view2.findViewById<RelativeLayout>(R.id.layout_berlangganan).setOnClickListener { mAlertDialog.dismiss() }
                        view2.findViewById<ImageView>(R.id.ivBatal).setOnClickListener { mAlertDialog.dismiss() }
                    }else if(holder.tvStatus.text.toString().equals("Ditolak")){
                        val view2 = LayoutInflater.from(mContext).inflate(R.layout.dialog_kerjasama_ditolak, null)
                        val builder =
                            AlertDialog.Builder(mContext
                            )
                                .setView(view2)
                        val mAlertDialog = builder.show()

                        view2.findViewById<TextView>(R.id.tvJudul).setText(": "+holder.tvJudul.text)
                        view2.findViewById<TextView>(R.id.tvTahapTerakhir).setText(": "+holder.tvTahapTerakhir.text)
                        view2.findViewById<TextView>(R.id.tvAlasan).setText(": "+holder.tvAlasan.text)
                        view2.findViewById<TextView>(R.id.tvTanggalProses).setText(holder.tvTanggal.text.toString())
                        view2.findViewById<RelativeLayout>(R.id.layout_berlangganan).setOnClickListener { mAlertDialog.dismiss() }
                        view2.findViewById<ImageView>(R.id.ivBatal).setOnClickListener { mAlertDialog.dismiss() }
                    }else{
                        // Any other status reopens the form at the row's stored step: 1 to 6 load
                        // KerjasamaHal01Fragment to KerjasamaHal06Fragment, and any other number
                        // does nothing. The cast requires the unwrapped activity to be a
                        // KerjasamaActivity and throws ClassCastException otherwise.
                        if(holder.step.text.toString().toInt()==1){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal01Fragment:Fragment = KerjasamaHal01Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal01Fragment)
                        }else if(holder.step.text.toString().toInt()==2){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal02Fragment:Fragment = KerjasamaHal02Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal02Fragment)
                        }else if(holder.step.text.toString().toInt()==3){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal03Fragment:Fragment = KerjasamaHal03Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal03Fragment)
                        }else if(holder.step.text.toString().toInt()==4){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal04Fragment:Fragment = KerjasamaHal04Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal04Fragment)
                        }else if(holder.step.text.toString().toInt()==5){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal05Fragment:Fragment = KerjasamaHal05Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal05Fragment)
                        }else if(holder.step.text.toString().toInt()==6){
                            val mContext = getActivity(my_context)
                            val kerjasamaHal06Fragment:Fragment = KerjasamaHal06Fragment()
                            val kerjasamaActivity: KerjasamaActivity = mContext as KerjasamaActivity

                            //LOAD DATA
                            kerjasamaActivity.loadFragment(kerjasamaHal06Fragment)
                        }
                    }
                }

            })
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            return MyList.size
        }

        // Width of the whole display, taken from system resources, independent of this adapter's
        // context or window.
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        // Walks down ContextWrapper base contexts until an Activity is found; a context that is
        // neither ends the recursion with IllegalStateException.
        private fun getActivity(context: Context): Activity {
            if (context is Activity) {
                return context
            } else if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }
            throw IllegalStateException("Non Activity based context")
        }
    }

    /**
     * Computes per-item offsets for spanCount columns so that the gaps come out equal across
     * columns.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // For a view that is being removed, this can be RecyclerView.NO_POSITION, which is -1.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            // With includeEdge, the outer sides get spacing too. Example with spanCount 2 and
            // spacing 10: column 0 gets left 10 and right 5, column 1 gets left 5 and right 10, so
            // every gap, inner or outer, totals 10.
            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only the first row gets a top offset; later rows are separated by the bottom
                // offset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, the outer sides get nothing. Same example: column 0 gets left 0
                // and right 5, column 1 gets left 5 and right 0, and every row after the first
                // gets top spacing.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Converts dp to whole pixels using the screen density, rounded to the nearest value. Example:
     * 1 dp at density 2.75 is 2.75 px, rounded to 3. Reading resources requires the fragment to be
     * attached and throws otherwise.
     */
    private fun dpToPx(dp: Int): Int {
        val r: Resources = resources
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            r.displayMetrics
        ))
    }

    companion object {
        private val TAG = PengajuanFragment::class.java.simpleName

        fun newInstance(param1: String, param2: String) =
            PengajuanFragment().apply {
                arguments = Bundle().apply {
                }
            }

        /**
         * Height of the whole display, taken from system resources, not the fragment's window.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

    }

    /**
     * Plain holder for one history row; every field is nullable and is set only through the
     * constructor.
     */
    class MyModel {
        var id : Int? = null
        var usaha : String? = null
        var tanggal : String? = null
        var step : Int? =null
        var status : String? =null
        var kodtran : String? =null
        var jenis : String? =null
        var penanggungjawab : String? =null
        var penanggungjawabhp : String? =null
        var tahapawal : String? =null
        var tahapakhir : String? =null
        var alasan : String? =null

        constructor(
            id: Int?,
            usaha: String?,
            tanggal: String?,
            step: Int?,
            status: String?,
            kodtran: String?,
            jenis: String?,
            penanggungjawab: String?,
            penanggungjawabhp: String?,
            tahapawal: String?,
            tahapakhir: String?,
            alasan: String?
        ) {
            this.id = id
            this.usaha = usaha
            this.tanggal = tanggal
            this.step = step
            this.status = status
            this.kodtran = kodtran
            this.jenis = jenis
            this.penanggungjawab = penanggungjawab
            this.penanggungjawabhp = penanggungjawabhp
            this.tahapawal = tahapawal
            this.tahapakhir = tahapakhir
            this.alasan = alasan
        }
    }
}
