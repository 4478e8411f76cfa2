/*
 * Fetches every submission stored for the email held in the permanent preferences and lists them
 * in a RecyclerView, together with a total count and an accepted count. When the view is built,
 * data() sends one Volley GET whose only parameter is the encrypted email query. The response
 * handler fills the list that the fragment shares with MyAdapter, then refreshes the adapter and
 * both counters. In MyAdapter, tapping a row saves its kodtran to the transaction preferences. It
 * then opens a dialog for the three known statuses, and for any other status it loads the step
 * fragment into the host activity.
 */
package com.valriria.koneksiku.module.usaha.peluang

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
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.config.Api.AUTH_PASS
import com.valriria.koneksiku.config.Api.AUTH_USER
import com.valriria.koneksiku.config.Api.KEY_APIKEY
import com.valriria.koneksiku.config.Api.KEY_EIS
import com.valriria.koneksiku.config.Api.KEY_EMAIL
import com.valriria.koneksiku.config.Api.KEY_RIWAYAT_DARI
import com.valriria.koneksiku.config.Api.PARAM_DATA_PERMANENT
import com.valriria.koneksiku.config.Api.PARAM_DATA_RIWAYAT
import com.valriria.koneksiku.config.Api.URL_GET_HISTORY_ALL
import com.valriria.koneksiku.config.Api.toHexString

import java.net.URLEncoder

import org.json.JSONException

/**
 * The fragment owns the list, the adapter and the two counters. data() writes to them, and the
 * views built in onCreateView display them.
 */
class HistoryAllFragment : Fragment() {

    var recyclerView: RecyclerView? = null
    var layout_tambah_pengajuan: RelativeLayout? = null
    var layout_tidak_ada_data: LinearLayout? = null

    private var mAdapter: MyAdapter? = null
    /**
     * This is the same list object that is handed to MyAdapter in onCreateView, so adding to it or
     * clearing it in data() changes what the adapter shows once it is notified.
     */
    private var MyList: MutableList<MyModel?>? = null

    /**
     * These two labels show iTotPengajuan and iTotDiterima, and they are only written at the end
     * of a response that parsed without error.
     */
    var tvJmlPengajuan: TextView? = null
    var tvJmlDiterima: TextView? = null

    /**
     * Both counters are reset by each response. iTotPengajuan is the length of the results array,
     * and iTotDiterima counts the rows whose status is accepted.
     */
    var iTotPengajuan :Int = 0
    var iTotDiterima :Int = 0

    private var settings: SharedPreferences? = null
    var iStatusUMKMPremium: Int = 0

    /**
     * activityObj is the host captured in onCreate. It can be null if the fragment is created
     * before it is attached.
     */
    var myContext: FragmentActivity? = null
    var activityObj: Activity? = null
    /**
     * The same animation is built again inside the row click handler in MyAdapter.
     */
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    /**
     * Inflates the layout and wires the list to a fresh adapter, then starts the first load.
     * data() needs recyclerView, layout_tidak_ada_data and both counter views to be assigned
     * before its response arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_peluang_history, container, false)

        tvJmlDiterima = rootView.findViewById(R.id.tvJmlDiterima)
        tvJmlPengajuan = rootView.findViewById(R.id.tvJmlPengajuan)

        layout_tidak_ada_data = rootView.findViewById(R.id.layout_tidak_ada_data)

        recyclerView = rootView.findViewById(R.id.recyclerView)

        // A new list and adapter are made on each call, so a recreated view never keeps rows from
        // an earlier one.
        MyList = ArrayList()
        mAdapter = MyAdapter(rootView.context, MyList!!)

        val mLayoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        // With a span count of 1 and the edge flag on, every row gets the same spacing on the
        // left, the right and the bottom, and the first row also gets it on top.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        recyclerView!!.isNestedScrollingEnabled = false
        // The root is made focusable and takes focus so that it receives key events.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // The listener returns false for every key, so no key is consumed here and the activity
        // still handles back and the other keys.
        rootView.setOnKeyListener(View.OnKeyListener { _, _, _ -> false })

        // The request is asynchronous. This returns before any data arrives, and the list stays
        // empty until the response handler runs.
        data(rootView.context)

        return rootView
    }

    /**
     * Loads the history for the stored email. The context c is used only to obtain the request
     * queue.
     */
    fun data(c: Context){
        // This local shadows the settings field. If no email is stored, the query is sent as
        // "email=" with an empty value.
        var settings: SharedPreferences = requireActivity().getSharedPreferences(PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        var email = settings.getString(KEY_EMAIL, "")

        // The query is encrypted with KEY_EIS, URL-encoded as UTF-8 and passed through
        // toHexString. The result is then appended after URL_GET_HISTORY_ALL as the value of
        // "data".
        var query = "email=$email"
        var encrypted = AESCrypt.encrypt(KEY_EIS, query)

        // The list is cleared before the request is sent, so the rows from an earlier call do not
        // stay visible while the new call is in flight.
        MyList!!.clear()
        // Re-attaching the same adapter makes the RecyclerView lay out again from the list that
        // was just cleared.
        recyclerView!!.adapter = mAdapter

        val requestQueue = Api.requestQueue(c)
        // The request is a GET with a null body. Volley delivers the listener on the main thread,
        // which is why the handler can touch views directly.
        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET,
           URL_GET_HISTORY_ALL+"data="+toHexString(URLEncoder.encode(encrypted, "utf-8")),null,
            Response.Listener { response ->
                try {
                    // getJSONArray throws JSONException if "results" is missing. In that case the
                    // catch below only prints the error, and the list stays cleared with the old
                    // counter texts.
                    var jsonarray = response.getJSONArray("results")

                    // Example: a results array with 4 entries, 1 of them "Disetujui", leaves
                    // iTotPengajuan at 4 and iTotDiterima at 1.
                    iTotPengajuan = jsonarray.length()
                    iTotDiterima = 0

                    // An empty array shows the no-data layout in place of the list. The counters
                    // are still set to 0 below.
                    if(jsonarray.length() > 0){
                        layout_tidak_ada_data!!.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                    }
                    else{
                        layout_tidak_ada_data!!.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.GONE
                    }

                    // Each object must carry every key read below. getInt and getString throw on a
                    // missing key, and that stops the loop partway through: the rows added so far
                    // stay in the list, but the adapter is not notified and the counters are not
                    // updated.
                    for (i in 0 until jsonarray.length()) {
                        var jsonobject = jsonarray.getJSONObject(i)

                        // The argument order follows the MyModel constructor. The "hp" key fills
                        // penanggungjawabhp.
                        val item = MyModel( jsonobject.getInt("id"),
                            jsonobject.getString("usaha"),
                            jsonobject.getString("tanggal"),
                            jsonobject.getInt("step"),
                            jsonobject.getString("status"),
                            jsonobject.getString("kodtran"),
                            jsonobject.getString("jenis"),
                            jsonobject.getString("penanggungjawab"),
                            jsonobject.getString("hp"),
                            jsonobject.getString("tahapawal"),
                            jsonobject.getString("tahapakhir"),
                            jsonobject.getString("alasan")
                        )

                        // Only an exact "Disetujui" counts as accepted. The count starts from zero
                        // in each call.
                        if(jsonobject.getString("status") == "Disetujui")
                            iTotDiterima += 1

                        MyList!!.add(item)
                    }
                    // A full refresh is needed here because the rows were added straight into the
                    // list the adapter holds.
                    mAdapter!!.notifyDataSetChanged()
                    tvJmlDiterima!!.setText(iTotDiterima.toString())
                    tvJmlPengajuan!!.setText(iTotPengajuan.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { })
        {
            // Every call of the request sends Basic authorization built from AUTH_USER and
            // AUTH_PASS, an apikey header and a form content type.
            override fun getHeaders(): Map<String, String> {
                val userpassword = "$AUTH_USER:$AUTH_PASS"
                // NO_WRAP keeps the Base64 text on one line, as a header value needs.
                var encodedAuthorization = Base64.encodeToString(userpassword.toByteArray(), Base64.NO_WRAP)
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $encodedAuthorization"
                headers["apikey"] = KEY_APIKEY
                return headers
            }
        }
        // The first argument is the initial timeout in milliseconds. The retry count and backoff
        // multiplier are Volley's defaults.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Only adding the request to the queue starts it. Nothing else calls the listener.
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Binds MyModel rows to item_row_pengajuan_history and handles the taps on them. The list it
     * holds is the fragment's list, so its size changes whenever data() changes that list.
     */
    class MyAdapter(private val context: Context, private var MyList: MutableList<MyModel?>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Caches each child view of a row once, so that binding does not repeat the lookups.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvStatus: TextView
            var kodtran: TextView
            var tvJudul: TextView
            var tvTanggal: TextView
            var tvJenis: TextView
            var step: TextView
            var tvTahapTerakhir: TextView
            var tvTahapAwal: TextView
            var tvAlasan: TextView
            var tvPenanggungJawab: TextView
            var tvPenanggungJawabHP: TextView
            var gambar: ImageView
            var layout_main: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvStatus = view.findViewById(R.id.tvStatus)
                kodtran = view.findViewById(R.id.kodtran)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvTanggal = view.findViewById(R.id.tvTanggal)
                tvJenis = view.findViewById(R.id.tvJenis)
                step = view.findViewById(R.id.step)
                tvTahapTerakhir = view.findViewById(R.id.tvTahapTerakhir)
                tvTahapAwal = view.findViewById(R.id.tvTahapAwal)
                tvAlasan = view.findViewById(R.id.tvAlasan)
                tvPenanggungJawab = view.findViewById(R.id.tvPenanggungJawab)
                tvPenanggungJawabHP = view.findViewById(R.id.tvPenanggungJawabHP)
                gambar = view.findViewById(R.id.ivStatus)
                layout_main = view.findViewById(R.id.layout_main)
            }
        }

        /**
         * Every row uses the same layout. There is no view-type split.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_pengajuan_history, parent, false)

            return MyViewHolder(itemView)
        }

        /**
         * Returns the full display width in pixels from the system resources, not from the
         * fragment's own window.
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        /**
         * Copies every model field into a text view, so that the click handler can later read the
         * values back from the holder rather than from the model.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = MyList[position]
            val my_context = holder!!.itemView.context

            holder.id.text = item!!.id.toString()
            holder.tvJudul.text = item!!.usaha
            holder.tvTanggal.text = item.tanggal
            // Each space in the status is shown as a line break. The click handler compares this
            // displayed text, so only a status with no space can match one of its three named
            // branches.
            holder.tvStatus.text = item.status?.replace(" ", "\n")
            holder.step.text = item.step.toString()
            holder.kodtran.text = item!!.kodtran
            holder.tvJenis.text = item!!.jenis
            holder.tvPenanggungJawab.text = item!!.penanggungjawab
            holder.tvPenanggungJawabHP.text = item!!.penanggungjawabhp
            holder.tvTahapTerakhir.text = item!!.tahapakhir
            holder.tvTahapAwal.text = item!!.tahapawal
            holder.tvAlasan.text = item!!.alasan

            // Each of the three known statuses gets its own icon and text color. Any other value,
            // null included, gets the incomplete icon.
            if(item!!.status.equals("Proses")){
                holder.gambar.setImageResource(R.drawable.v3_proses)
                holder.tvStatus.setTextColor(Color.parseColor("#07BBC7"))
            }
            else if(item!!.status.equals("Disetujui")){
                holder.gambar.setImageResource(R.drawable.v3_disetujui)
                holder.tvStatus.setTextColor(Color.parseColor("#219653"))
            }
            else if(item!!.status.equals("Ditolak")){
                holder.gambar.setImageResource(R.drawable.v3_ditolak)
                holder.tvStatus.setTextColor(Color.parseColor("#EC5E5E"))
            }
            else{
                holder.gambar.setImageResource(R.drawable.v3_incomplete)
                holder.tvStatus.setTextColor(Color.parseColor("#FFE600"))
            }

            // A new listener is set on each bind, so it always reads the views of the holder as it
            // was last bound.
            holder!!.layout_main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val buttonClick = AlphaAnimation(5F, 0.1F)
                    v.startAnimation(buttonClick)

                    // Dialogs and preferences need a real Activity, so the view's context is
                    // unwrapped down to one first.
                    val activity: Activity = getActivity(my_context)
                    val settings = activity.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                    val editor = settings.edit()
                    // The kodtran is saved on every tap, before the status is checked, so any
                    // dialog or step screen that opens next can read it. commit() writes
                    // synchronously.
                    editor.putString(Api.KEY_KODTRAN, holder.kodtran.text.toString())
                    editor.commit()

                    // The three dialogs differ only in their layout and in the fields they fill.
                    // In each one, both the confirm area and the close icon just dismiss the
                    // dialog.
                    if(holder!!.tvStatus.text.toString() == "Proses"){
                        val builder = AlertDialog.Builder(activity)
                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_kerjasama_proses, null)
                        val dialog = builder.setView(dialogView).show()

                        dialogView.findViewById<TextView>(R.id.tvJudul).text = ": " + holder.tvJudul.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTanggalProses).text = holder.tvTanggal.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTahapAwal).text = ": " + holder.tvTahapAwal.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTahapAkhir).text = ": " + holder.tvTahapTerakhir.text.toString()

                        val btnYa: RelativeLayout = dialogView.findViewById<RelativeLayout>(R.id.layout_berlangganan)
                        btnYa.setOnClickListener { dialog!!.dismiss() }

                        val btnBack = dialogView.findViewById<ImageView>(R.id.ivBatal)

                        btnBack.setOnClickListener { dialog!!.dismiss() }
                    }
                    else if(holder!!.tvStatus.text.toString() == "Disetujui"){
                        val builder = AlertDialog.Builder(activity)
                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_kerjasama_disetujui, null)
                        val dialog = builder.setView(dialogView).show()

                        dialogView.findViewById<TextView>(R.id.tvJudul).text = ": " + holder.tvJudul.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvPenanggungJawab).text = ": " + holder.tvPenanggungJawab.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvPenanggungJawabHP).text = ": " + holder.tvPenanggungJawabHP.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTanggalProses).text = holder.tvTanggal.text.toString()

                        val btnYa: RelativeLayout = dialogView.findViewById<RelativeLayout>(R.id.layout_berlangganan)
                        btnYa.setOnClickListener { dialog!!.dismiss() }

                        val btnBack = dialogView.findViewById<ImageView>(R.id.ivBatal)
                        btnBack.setOnClickListener { dialog!!.dismiss() }
                    }
                    else if(holder!!.tvStatus.text.toString() == "Ditolak"){
                        val builder = AlertDialog.Builder(activity)
                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_kerjasama_ditolak, null)
                        val dialog = builder.setView(dialogView).show()

                        dialogView.findViewById<TextView>(R.id.tvJudul).text = ": " + holder.tvJudul.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTahapTerakhir).text = ": " + holder.tvTahapTerakhir.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvAlasan).text = ": " + holder.tvAlasan.text.toString()
                        dialogView.findViewById<TextView>(R.id.tvTanggalProses).text = holder.tvTanggal.text.toString()

                        val btnYa: RelativeLayout = dialogView.findViewById<RelativeLayout>(R.id.layout_berlangganan)
                        btnYa.setOnClickListener { dialog!!.dismiss() }

                        val btnBack = dialogView.findViewById<ImageView>(R.id.ivBatal)
                        btnBack.setOnClickListener { dialog!!.dismiss() }

                    }
                    else{
                        // This is reached for any status other than the three named ones. The step
                        // comes back from the holder's text, which was bound from the integer
                        // step.
                        val step: Int = holder!!.step.text.toString().toInt()

                        val settings = activity.getSharedPreferences(PARAM_DATA_RIWAYAT, Context.MODE_PRIVATE)
                        // KEY_RIWAYAT_DARI chooses which host activity is cast to call
                        // loadFragment. If it is missing, the value is 0 and the else branch is
                        // taken.
                        val riwayat_dari : Int = settings.getInt(KEY_RIWAYAT_DARI, 0)!!

                        // A value of 1 means the host is cast to DashboardActivity, and that cast
                        // throws if the host is a different activity. Steps 1 to 5 each load their
                        // own page fragment, and any other step loads nothing.
                        if(riwayat_dari == 1){
                            if(step==1){
                                (activity as DashboardActivity).loadFragment(PeluangHal01Fragment() as Fragment)
                            }
                            else if(step==2){
                                (activity as DashboardActivity).loadFragment(PeluangHal02Fragment() as Fragment)
                            }
                            else if(step==3){
                                (activity as DashboardActivity).loadFragment(PeluangHal03Fragment() as Fragment)
                            }
                            else if(step==4){
                                (activity as DashboardActivity).loadFragment(PeluangHal04Fragment() as Fragment)
                            }
                            else if(step==5){
                                (activity as DashboardActivity).loadFragment(PeluangHal05Fragment() as Fragment)
                            }
                        }
                        else{
                            // For every value other than 1, the host is cast to PeluangActivity,
                            // with the same step-to-page mapping.
                            if(step==1){
                                (activity as PeluangActivity).loadFragment(PeluangHal01Fragment() as Fragment)
                            }
                            else if(step==2){
                                (activity as PeluangActivity).loadFragment(PeluangHal02Fragment() as Fragment)
                            }
                            else if(step==3){
                                (activity as PeluangActivity).loadFragment(PeluangHal03Fragment() as Fragment)
                            }
                            else if(step==4){
                                (activity as PeluangActivity).loadFragment(PeluangHal04Fragment() as Fragment)
                            }
                            else if(step==5){
                                (activity as PeluangActivity).loadFragment(PeluangHal05Fragment() as Fragment)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Walks down the chain of ContextWrapper base contexts until it finds an Activity. If the
         * chain ends without one, it throws IllegalStateException.
         */
        private fun getActivity(context: Context): Activity {
            if (context is Activity) {
                return context
            } else if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }
            throw IllegalStateException("Non Activity based context")
        }

        /**
         * The row count is read from the shared list, so it is 0 after data() clears the list
         * until the response fills it again.
         */
        override fun getItemCount(): Int {
            return MyList.size
        }
    }

    /**
     * Splits the spacing between neighbouring columns, so that each column keeps the same content
     * width. If the edge flag is set, it also adds spacing at the outer edges.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int, private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            // For a vertical list, the column is the item's index within its row of spanCount
            // items.
            val column = position % spanCount // item column
            if (includeEdge) {
                // Example: with spanCount 3, spacing 30 and column 1, left = 30 - 30/3 = 20 and
                // right = 2*30/3 = 20, so the gap between any two columns is 30.
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only items in the first row get top spacing. Every other row gets its top gap
                // from the bottom spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, the first column has left 0 and the last column has right 0. With
                // spanCount 3 and spacing 30, column 0 gets left 0 and right 20.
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
     * Scales dp by the screen density and rounds to the nearest pixel. For example, 1 dp at
     * density 2.75 is 2.75, which rounds to 3 px.
     */
    private fun dpToPx(dp: Int): Int {
        val r: Resources = getResources()
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.getDisplayMetrics()
            )
        )
    }

    /**
     * Holds one history row. Every field is nullable, and the parameter idx fills id.
     */
    class MyModel(idx: Int?, usaha: String?, tanggal: String?, step: Int?, status: String?, kodtran: String?, jenis: String?, penanggungjawab: String?, penanggungjawabhp: String?, tahapawal: String?, tahapakhir: String?, alasan: String?) {
        var id: Int? = idx
        var usaha: String? = usaha
        var tanggal: String? = tanggal
        var step: Int? = step
        var status: String? = status
        var kodtran: String? = kodtran
        var jenis: String? = jenis
        var penanggungjawab: String? = penanggungjawab
        var penanggungjawabhp: String? = penanggungjawabhp
        var tahapawal: String? = tahapawal
        var tahapakhir: String? = tahapakhir
        var alasan: String? = alasan
    }

    /**
     * Holds the factory and the helpers that need no instance.
     */
    companion object {
        /**
         * Both parameters are accepted but not stored. The fragment gets an empty arguments
         * bundle.
         */
        fun newInstance(param1: String, param2: String): HistoryAllFragment {
            val fragment = HistoryAllFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
        /**
         * Like getScreenWidth, this reads the system display metrics, in pixels.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }
        /**
         * The tag is the class's simple name.
         */
        private val TAG = HistoryAllFragment::class.java.simpleName
    }
}
