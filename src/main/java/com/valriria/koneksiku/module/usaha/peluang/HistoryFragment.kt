/*
 * Shows the signed-in user's submitted applications, fetched from a remote endpoint, with a total
 * count, an accepted count and a detail view for each row. onCreateView builds the list around an
 * empty backing list that it shares with MyAdapter, then calls data. data encrypts the stored
 * email, sends a GET request with Basic auth headers, and on response refills that same list,
 * switches between the list and the empty-state layout, and sets both counters. When a row is
 * clicked, MyAdapter saves its kodtran to shared preferences, then opens a dialog for the three
 * named statuses or loads a step fragment for any other status. GridSpacingItemDecoration adds
 * pixel spacing around the rows.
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
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.config.Api.AUTH_PASS
import com.valriria.koneksiku.config.Api.AUTH_USER
import com.valriria.koneksiku.config.Api.KEY_EIS
import com.valriria.koneksiku.config.Api.KEY_EMAIL
import com.valriria.koneksiku.config.Api.KEY_KODTRAN
import com.valriria.koneksiku.config.Api.KEY_RIWAYAT_DARI
import com.valriria.koneksiku.config.Api.PARAM_DATA_PERMANENT
import com.valriria.koneksiku.config.Api.PARAM_DATA_RIWAYAT
import com.valriria.koneksiku.config.Api.PARAM_DATA_TRANSAKSI
import com.valriria.koneksiku.config.Api.URL_GET_PELUANG_HISTORY
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class HistoryFragment : Fragment() {
    /**
     * Set from the last successful response: iTotPengajuan is the number of results and
     * iTotDiterima is how many of them have status "Disetujui". Both are overwritten on each
     * response rather than added to.
     */
    var iTotPengajuan: Int = 0
    var iTotDiterima: Int = 0
    var recyclerView: RecyclerView? = null
    /**
     * Created in onCreateView and passed by reference to MyAdapter, so data() changes it in place
     * and then notifies the adapter. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    private var MyList: MutableList<MyModel>? = null
    private var mAdapter: MyAdapter ? = null
    var layout_tambah_pengajuan: RelativeLayout?= null
    var tvJmlDiterima: TextView?= null
    var tvJmlPengajuan: TextView?= null
    var layout_tidak_ada_data: LinearLayout?= null
    private var settings: SharedPreferences? = null
    var myContext: FragmentActivity? = null
    var iStatusUMKMPremium : Int = 0
    var activityObj: Activity? =null
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    companion object {
        private val TAG = HistoryFragment::class.java.simpleName
        fun newInstance(param1: String, param2: String): HistoryFragment {
            val fragment = HistoryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        // Reads the system display metrics rather than this fragment's resources, so it reports
        // the full display height in pixels.
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after the fragment is attached, so activity is available to capture here.
        activityObj = activity
    }

    /**
     * Every view and the adapter must be set up before data() is called, because the response
     * callback writes to these fields with non-null assertions.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_peluang_history, container, false)

        tvJmlDiterima     = v.findViewById(R.id.tvJmlDiterima)
        tvJmlPengajuan    = v.findViewById(R.id.tvJmlPengajuan)

        layout_tidak_ada_data  = v.findViewById(R.id.layout_tidak_ada_data)

        recyclerView           = v.findViewById(R.id.recyclerView)
        // A fresh list is made each time the view is created, so a recreated view starts empty
        // until the next response arrives.
        MyList                 = ArrayList()
        mAdapter               = MyAdapter(v.context, MyList!!)
        val mLayoutManager     = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        // The decoration uses a span count of 1, as the layout manager shows one item per row.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter

        // With nested scrolling off, the list does not send nested scroll events to an enclosing
        // scrolling parent.
        recyclerView!!.setNestedScrollingEnabled(false)

        // The root view takes focus, but its key listener returns false for every event, so no
        // key, including back, is consumed here and all keys go on to normal handling.
        v.setFocusableInTouchMode(true)
        v.requestFocus()
        v.setOnKeyListener(View.OnKeyListener { _, _, _ -> false })

        // Starts the load right away. The response arrives later on the main thread, after this
        // method has returned the view.
        data(v.context)

        return v
    }

    /**
     * Builds the query "email=<stored email>", encrypts it with AESCrypt and KEY_EIS, URL-encodes
     * it in UTF-8, passes it through Api.toHexString and appends it as the data parameter. If no
     * email is stored, the query is just "email=".
     */
    fun data(c: Context) {
        // This local hides the settings field of the same name; only the local is read here.
        val settings: SharedPreferences? =
            requireActivity().getSharedPreferences(PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)

        val query = "email=" + settings!!.getString(KEY_EMAIL, "")
        val encrypted = AESCrypt.encrypt(KEY_EIS, query)

        // Clears the old rows and sets the adapter again before the request, so a reload shows an
        // empty list until the new results arrive.
        MyList!!.clear()
        recyclerView!!.adapter = mAdapter
        val queue = Api.requestQueue(c)

        //GET HTTP
        val link = URL_GET_PELUANG_HISTORY + "data=" + Api.toHexString(URLEncoder.encode(encrypted, "utf-8"))

        // Volley calls both listeners on the main thread, so they can change views directly.
        val req = object : JsonObjectRequest(Method.GET, link, null,
            Response.Listener { response ->
                try {
                    // If the "results" key is missing, a JSONException is thrown and caught below,
                    // which leaves the list cleared and both counters at their previous values.
                    val jsonArray = response.getJSONArray("results")
                    iTotPengajuan = jsonArray.length()
                    iTotDiterima = 0

                    //CEK DATA
                    if (jsonArray.length() > 0) {
                        layout_tidak_ada_data!!.visibility = View.GONE
                        recyclerView!!.visibility          = View.VISIBLE
                    }
                    else {
                        layout_tidak_ada_data!!.visibility = View.VISIBLE
                        recyclerView!!.visibility          = View.GONE
                    }

                    // A missing or mistyped key in any row throws and ends the loop. Rows added
                    // before it stay in MyList, but the notify call and the counter updates after
                    // the loop are skipped.
                    for (i in 0 until jsonArray.length()) {
                        val dataObj: JSONObject = jsonArray.getJSONObject(i)
                        // The response key "hp" is stored in penanggungjawabhp. For example, two
                        // results with statuses "Disetujui" and "Proses" give iTotPengajuan 2 and
                        // iTotDiterima 1.
                        val model: MyModel = MyModel(dataObj.getInt("id"),dataObj.getString("usaha"),dataObj.getString("tanggal"),dataObj.getInt("step"), dataObj.getString("status"), dataObj.getString("kodtran"), dataObj.getString("jenis"), dataObj.getString("penanggungjawab"), dataObj.getString("hp"), dataObj.getString("tahapawal"), dataObj.getString("tahapakhir"), dataObj.getString("alasan"))

                        // The match is exact and case-sensitive, so only this spelling is counted
                        // as accepted.
                        if (dataObj.getString("status") == "Disetujui") {
                            iTotDiterima = iTotDiterima + 1
                        }

                        MyList!!.add(model)
                    }

                    mAdapter!!.notifyDataSetChanged()

                    tvJmlDiterima!!.text = iTotDiterima.toString()
                    tvJmlPengajuan!!.text = iTotPengajuan.toString()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> error.printStackTrace() }) {
            // Builds Basic auth from "AUTH_USER:AUTH_PASS". NO_WRAP keeps the Base64 output on one
            // line with no trailing newline, which a header value needs. The apikey header is sent
            // along with it.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val credentials: String = "$AUTH_USER:$AUTH_PASS"
                val auth: String = Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $auth"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Adding the request to the queue is what sends it. Nothing above runs the network call
        // until this line.
        queue.add(req)
    }


    /**
     * Converts density-independent pixels to whole pixels using the display density. For example,
     * 1 dp at density 2.75 gives 2.75, which rounds to 3.
     */
    private fun dpToPx(dp: Int): Int {
        val r: Resources = resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics
            )
        )
    }

    /**
     * Keeps the same list object that the fragment changes, so getItemCount and binding always
     * reflect its current contents.
     */
    class MyAdapter constructor(
        private val context: Context,
        private var MyList: List<MyModel>
    ) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_pengajuan_history, parent, false)
            return MyViewHolder(view)
        }

        /**
         * Uses system display metrics, so the width is that of the whole display, not of the list.
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        /**
         * Copies each model field into the row's text views. The click handler later reads its
         * values back from these views rather than from the model, so what is bound here is what
         * the dialogs and navigation use.
         */
        override fun onBindViewHolder(holder: MyAdapter.MyViewHolder, position: Int) {
            val model: MyModel = MyList[position]
            val my_context = holder.itemView.context

            holder.id.text = model.id.toString()
            holder.tvJudul.text   = model.usaha
            holder.tvTanggal.text = model.tanggal
            // Spaces become line breaks so each word of the status shows on its own line. Since
            // the click handler compares this text, a status containing a space never matches the
            // three dialog branches.
            holder.tvStatus.text = model.status?.replace(" ", "\n")
            // A null step is shown as the text "null".
            holder.step.text = model.step.toString()
            holder.kodtran.text = model.kodtran
            holder.tvJenis.text = model.jenis
            holder.tvPenanggungJawab.text = model.penanggungjawab
            holder.tvPenanggungJawabHP.text = model.penanggungjawabhp
            holder.tvTahapTerakhir.text = model.tahapakhir
            holder.tvTahapAwal.text = model.tahapawal
            holder.tvAlasan.text = model.alasan

            // Each of the three named statuses gets its own drawable and text color. Any other
            // value, including null, gets the incomplete drawable and the last color.
            if (model.status.equals("Proses")) {
                holder.gambar.setImageResource(R.drawable.v3_proses)
                holder.tvStatus.setTextColor(Color.parseColor("#07BBC7"))
            } else if (model.status.equals("Disetujui")) {
                holder.gambar.setImageResource(R.drawable.v3_disetujui)
                holder.tvStatus.setTextColor(Color.parseColor("#219653"))
            } else if (model.status.equals("Ditolak")) {
                holder.gambar.setImageResource(R.drawable.v3_ditolak)
                holder.tvStatus.setTextColor(Color.parseColor("#EC5E5E"))
            } else {
                holder.gambar.setImageResource(R.drawable.v3_incomplete)
                holder.tvStatus.setTextColor(Color.parseColor("#FFE600"))
            }

            // A new listener is attached on every bind. It reads the holder's views when clicked,
            // so it always acts on the row currently bound to that holder.
            holder.layout_main.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    val buttonClick = AlphaAnimation(5F, 0.1F)
                    v.startAnimation(buttonClick)

                    // Walks up the ContextWrapper chain to the hosting Activity and throws
                    // IllegalStateException if there is none.
                    val activity = getActivity(my_context)
//                    SIMPAN KODTRAN KE SHAREDPREF
                    var settingsTrans: SharedPreferences? = activity.getSharedPreferences(
                        PARAM_DATA_TRANSAKSI,Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = settingsTrans!!.edit()
                    editor.putString(KEY_KODTRAN, holder.kodtran.text.toString())
                    // commit writes to disk synchronously, so the kodtran is stored before the
                    // handler goes on to the dialog or the fragment change.
                    editor.commit()

                    // Each status branch inflates its own dialog layout, shows it, and then fills
                    // its fields. Filling after show still updates the visible dialog, because the
                    // views are the ones inside it.
                    if (holder.tvStatus.text.toString() == "Proses") {
                        val dialogBuilder = AlertDialog.Builder(activity)
                        val inflater1 = LayoutInflater.from(activity)
                        val dialogView1 = inflater1.inflate(R.layout.dialog_kerjasama_proses, null)
                        dialogBuilder.setView(dialogView1)
                        // show() returns the created dialog, and both click handlers below need it
                        // to dismiss.
                        val dialog = dialogBuilder.show()

                        val tvJudul: TextView   = dialogView1.findViewById(R.id.tvJudul)
                        val tvTanggal: TextView = dialogView1.findViewById(R.id.tvTanggalProses)
                        val tvTahapAwal: TextView = dialogView1.findViewById(R.id.tvTahapAwal)
                        val tvTahapAkhir: TextView = dialogView1.findViewById(R.id.tvTahapAkhir)

                        val layoutBerlangganan: RelativeLayout = dialogView1.findViewById(R.id.layout_berlangganan)
                        val ivBatal : ImageView = dialogView1.findViewById(R.id.ivBatal)

                        tvJudul.text = ": ${holder.tvJudul.text}"
                        tvTanggal.text = "${holder.tvTanggal.text}"
                        tvTahapAwal.text = ": ${holder.tvTahapAwal.text}"
                        tvTahapAkhir.text = ": ${holder.tvTahapTerakhir.text}"

                        // Both the layout_berlangganan area and ivBatal only close the dialog.
                        layoutBerlangganan.setOnClickListener(View.OnClickListener { v->
                            dialog.dismiss()
                        })

                        ivBatal.setOnClickListener(View.OnClickListener { v->
                            dialog.dismiss()
                        })
                    }
                    else if (holder.tvStatus.text.toString() == "Disetujui") {
                        val dialogBuilder = AlertDialog.Builder(activity)
                        val inflater1 = LayoutInflater.from(activity)
                        val dialogView1 = inflater1.inflate(R.layout.dialog_kerjasama_disetujui, null)
                        dialogBuilder.setView(dialogView1)
                        val dialog = dialogBuilder.show()

                        val tvJudul: TextView       = dialogView1.findViewById(R.id.tvJudul)
                        val tvPJ: TextView     = dialogView1.findViewById(R.id.tvPenanggungJawab)
                        val tvPJHP: TextView   = dialogView1.findViewById(R.id.tvPenanggungJawabHP)
                        val tvTanggal: TextView  = dialogView1.findViewById(R.id.tvTanggalProses)

                        val layoutBerlangganan: RelativeLayout = dialogView1.findViewById(R.id.layout_berlangganan)
                        val ivBatal : ImageView = dialogView1.findViewById(R.id.ivBatal)

                        tvJudul.text = ": ${holder.tvJudul.text}"
                        tvPJ.text = ": ${holder.tvPenanggungJawab.text}"
                        tvPJHP.text = ": ${holder.tvPenanggungJawabHP.text}"
                        tvTanggal.text = "${holder.tvTanggal.text}"


                        layoutBerlangganan.setOnClickListener(View.OnClickListener { v ->
                            dialog.dismiss()
                        })

                        ivBatal.setOnClickListener(View.OnClickListener { v ->
                            dialog.dismiss()
                        })
                    }
                    else if (holder.tvStatus.text.toString() == "Ditolak") {
                        val dialogBuilder = AlertDialog.Builder(activity)
                        val inflater1 = LayoutInflater.from(activity)
                        val dialogView1 = inflater1.inflate(R.layout.dialog_kerjasama_ditolak, null)
                        dialogBuilder.setView(dialogView1)
                        val dialog = dialogBuilder.show()

                        val tvJudul: TextView       = dialogView1.findViewById(R.id.tvJudul)
                        val tvTahapTerakhir: TextView  = dialogView1.findViewById(R.id.tvTahapTerakhir)
                        val tvAlasan: TextView  = dialogView1.findViewById(R.id.tvAlasan)
                        val tvTanggal: TextView  = dialogView1.findViewById(R.id.tvTanggalProses)

                        val layoutBerlangganan: RelativeLayout = dialogView1.findViewById(R.id.layout_berlangganan)
                        val ivBatal : ImageView = dialogView1.findViewById(R.id.ivBatal)

                        tvJudul.text = ": ${holder.tvJudul.text}"
                        tvTahapTerakhir.text = ": ${holder.tvTahapTerakhir.text}"
                        tvAlasan.text = ": ${holder.tvAlasan.text}"
                        tvTanggal.text = "${holder.tvTanggal.text}"

                        layoutBerlangganan.setOnClickListener(View.OnClickListener { v ->
                            dialog.dismiss()
                        })

                        ivBatal.setOnClickListener(View.OnClickListener { v ->
                            dialog.dismiss()
                        })
                    }
                    else {
                        // Takes the step back from its text view. If the text is not an integer,
                        // for example "null" from a null step, toInt throws NumberFormatException.
                        val tahapan = holder.step.text.toString().toInt()


                        //CEK PARAM RIWAYAT, DARI DASHBOARD ATAU DARI MENU LAYANAN
                        var settingsRiwayat: SharedPreferences = activity.getSharedPreferences(
                            PARAM_DATA_RIWAYAT,Context.MODE_PRIVATE)

                        // A stored value of 1 means the hosting activity is DashboardActivity; any
                        // other value, including a missing key, means PeluangActivity. If the real
                        // host is a different class, the cast throws ClassCastException. Steps 1
                        // to 5 each load their own fragment, and any other step does nothing.
                        if (settingsRiwayat.getInt(KEY_RIWAYAT_DARI,0) == 1) {
                            if (tahapan == 1) {
                                val fragment: Fragment = PeluangHal01Fragment()
                                (activity as DashboardActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 2) {
                                val fragment: Fragment = PeluangHal02Fragment()
                                (activity as DashboardActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 3) {
                                val fragment: Fragment = PeluangHal03Fragment()
                                (activity as DashboardActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 4) {
                                val fragment: Fragment = PeluangHal04Fragment()
                                (activity as DashboardActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 5) {
                                val fragment: Fragment = PeluangHal05Fragment()
                                (activity as DashboardActivity).loadFragment(fragment)
                            }
                        } else {
                            if (tahapan == 1) {
                                val fragment: Fragment = PeluangHal01Fragment()
                                (activity as PeluangActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 2) {
                                val fragment: Fragment = PeluangHal02Fragment()
                                (activity as PeluangActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 3) {
                                val fragment: Fragment = PeluangHal03Fragment()
                                (activity as PeluangActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 4) {
                                val fragment: Fragment = PeluangHal04Fragment()
                                (activity as PeluangActivity).loadFragment(fragment)
                            }
                            else if (tahapan == 5) {
                                val fragment: Fragment = PeluangHal05Fragment()
                                (activity as PeluangActivity).loadFragment(fragment)
                            }
                        }
                    }
                }

            })
        }

        override fun getItemCount(): Int {
            return MyList.size
        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets values on
         * views it already holds.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvJudul: TextView
            var tvTanggal: TextView
            var tvStatus: TextView
            var gambar: ImageView
            var step: TextView
            var tvJenis: TextView
            var kodtran: TextView
            var layout_main: RelativeLayout
            var tvPenanggungJawab: TextView
            var tvPenanggungJawabHP: TextView
            var tvTahapTerakhir: TextView
            var tvTahapAwal: TextView
            var tvAlasan: TextView

            init {
                id                      = view.findViewById(R.id.id)
                tvStatus                = view.findViewById(R.id.tvStatus)
                kodtran                 = view.findViewById(R.id.kodtran)
                tvJudul                 = view.findViewById(R.id.tvJudul)
                tvTanggal               = view.findViewById(R.id.tvTanggal)
                tvJenis                 = view.findViewById(R.id.tvJenis)
                step                    = view.findViewById(R.id.step)
                tvTahapTerakhir         = view.findViewById(R.id.tvTahapTerakhir)
                tvTahapAwal             = view.findViewById(R.id.tvTahapAwal)
                tvAlasan                = view.findViewById(R.id.tvAlasan)
                tvPenanggungJawab       = view.findViewById(R.id.tvPenanggungJawab)
                tvPenanggungJawabHP     = view.findViewById(R.id.tvPenanggungJawabHP)
                // The status icon is the view with id ivStatus, held here as gambar.
                gambar                  = view.findViewById(R.id.ivStatus)
                layout_main             = view.findViewById(R.id.layout_main)
            }
        }

        /**
         * Recurses through baseContext. For example, a theme wrapper around an Activity returns
         * that Activity after one step. A context that is neither an Activity nor a wrapper
         * throws.
         */
        private fun getActivity(context: Context): Activity {
            return if (context is Activity) {
                context
            } else if (context is ContextWrapper) {
                getActivity(context.baseContext)
            } else {
                throw IllegalStateException("Non Activity based context")
            }
        }

    }

    /**
     * A plain holder whose constructor arguments are copied into nullable properties in init. The
     * field defaults are always replaced by the arguments, even when an argument is null.
     */
    class MyModel constructor(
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
        var id: Int?= 0
        var usaha: String? = null
        var tanggal: String? = null
        var step: Int? = 0
        var status: String? = null
        var kodtran: String? = null
        var jenis: String? = null
        var penanggungjawab: String? = null
        var penanggungjawabhp: String? = null
        var tahapawal: String?  = null
        var tahapakhir: String? = null
        var alasan: String?     = null

        init {
            this.id                 = id
            this.usaha              = usaha
            this.tanggal            = tanggal
            this.step               = step
            this.status             = status
            this.kodtran            = kodtran
            this.jenis              = jenis
            this.penanggungjawab    = penanggungjawab
            this.penanggungjawabhp  = penanggungjawabhp
            this.tahapawal          = tahapawal
            this.tahapakhir         = tahapakhir
            this.alasan             = alasan
        }
    }

    /**
     * Sets the space around each item from its column within spanCount columns. With includeEdge,
     * the outer edges also get spacing. Without it, space appears only between items.
     */
    class GridSpacingItemDecoration constructor(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Gives the item's position in the adapter. With spanCount 1 the column is always 0.
            val position: Int = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            if (includeEdge) {
                // Integer division splits the spacing between neighbours. For example, with
                // spanCount 3 and spacing 10, column 1 gets left = 10 - 10/3 = 7 and right = 20/3
                // = 6. With spanCount 1 and spacing 3, left and right are both 3.
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only the first row gets top space; every row gets bottom space. Adjacent rows
                // are therefore separated once, by the upper row's bottom offset.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges and with spanCount 1, left and right both come out 0, and every
                // row after the first gets spacing above it.
                outRect.left =
                    column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }


}
