/*
 * Shows two lists that come from one server call: a vertical list of update rows and a horizontal
 * list of vip rows. onCreateView builds both RecyclerViews with their adapters and spacing
 * decorations, then calls data. data sends an encrypted, authenticated Volley GET and fills the
 * fragment's MutableLists from the "results" and "vip" arrays, then notifies each adapter. Each
 * adapter reads the same list instance the fragment owns, so the lists must exist before data
 * runs. Tapping an update row stores its id in shared preferences and opens DetailActivity.
 */
package com.valriria.koneksiku.module.update

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.JsonObjectRequest
import com.valriria.koneksiku.DetailActivity
import com.valriria.koneksiku.MainActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.home.ListFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.net.URLEncoder
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

/**
 * Lists, adapters and RecyclerViews are nullable fields set in onCreateView, and data dereferences
 * them with !!, so data must not be called before the view has been created.
 */
class UpdateFragment : Fragment() {

    companion object {
        private val TAG = UpdateFragment::class.java.simpleName
        fun newInstance(param1: String, param2: String): UpdateFragment {
            val fragment = UpdateFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Reads the height in pixels from the system Resources, not from this fragment's own
         * resources.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels
    }
    private var settings: SharedPreferences? = null
    var recyclerView: RecyclerView? = null
    var recyclerView1: RecyclerView? = null
    /**
     * The same instance is handed to MyAdapter, so data fills it in place and the adapter shows
     * the new rows after notifyDataSetChanged.
     */
    private var MyList: MutableList<MyModel>? = null
    private var MyList1: MutableList<MyModel1>? = null
    private var mAdapter: MyAdapter? = null
    private var mAdapter1: MyAdapter1? = null
    internal val buttonClick: AlphaAnimation = AlphaAnimation(5f, 0.1f)
    var activityObj: Activity? = null
    var myContext: FragmentActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_update, container, false)

        recyclerView = rootView.findViewById(R.id.recyclerView)
        // A new list and adapter are created each time the view is inflated, so a recreated view
        // starts empty until data refills it.
        MyList = ArrayList()
        mAdapter = MyAdapter(rootView.context, MyList!!)

        val mLayoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager

        // Pasang jarak antar cards
        val spanCount = 1 // 1 column
        // One dp becomes a whole number of pixels, for example 3 px on a density of 2.75.
        val spacing = dpToPx(1)
        val includeEdge = true
        recyclerView!!.addItemDecoration(ListFragment.GridSpacingItemDecoration(spanCount, spacing, includeEdge))

        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        // Turned off so this list does not take part in nested scrolling with a parent view.
        recyclerView!!.isNestedScrollingEnabled = false

        recyclerView1 = rootView.findViewById(R.id.recyclerView1)
        MyList1 = ArrayList()
        mAdapter1 = MyAdapter1(rootView.context, MyList1!!)

        // This list scrolls horizontally but gets the two-column decoration, so items alternate
        // between column 0 and column 1 offsets by position.
        val mLayoutManager1 = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView1!!.layoutManager = mLayoutManager1

        // Pasang jarak antar cards
        val spanCount1 = 2 // 2 columns
        val spacing1 = dpToPx(1)
        val includeEdge1 = true
        recyclerView1!!.addItemDecoration(GridSpacingItemDecoration(spanCount1, spacing1, includeEdge1))

        recyclerView1!!.itemAnimator = DefaultItemAnimator()
        recyclerView1!!.adapter = mAdapter1
        recyclerView1!!.isNestedScrollingEnabled = false

        // Starts the request at once; Volley delivers the response later on the main thread, and
        // by then both lists and adapters already exist.
        data(rootView.context)

        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // Returning true for the back key consumes both its down and up events, so while the root
        // view holds focus the back press goes no further.
        rootView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                return if (keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else false
            }
        })

        return rootView
    }

    fun data(c: Context) {

        // Empties the update rows and rebinds the adapter before the request so that a reload does
        // not add to old rows.
        MyList!!.clear()
        recyclerView!!.adapter = mAdapter

        settings = c.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        settings!!.getString(Api.KEY_TRANSAKSI_KATEGORI_ID, "")

        val text = "email=info@sample.example"
        // A fixed email parameter is AES-encrypted with Api.KEY_EIS, then URL-encoded as UTF-8 and
        // passed through Api.toHexString before being added as the data query value.
        val encrypted = AESCrypt.encrypt(Api.KEY_EIS, text)
        val requestQueue = Api.requestQueue(c)
        val url = Api.URL_GET_UPTODATE + "data=" + Api.toHexString(URLEncoder.encode(encrypted, "utf-8"))

        val jsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {

                    try {
                        // A null response throws here before parsing; otherwise each "results"
                        // entry becomes one MyModel in the vertical list.
                        val jsonArray1 = response!!.getJSONArray("results")

                        for (i in 0 until jsonArray1.length()) {

                            val jsonObject = jsonArray1.getJSONObject(i)
                            val  id: Int = jsonObject.getInt("id")
                            val  judul: String = jsonObject.getString("judul")
                            val  nilai: String = jsonObject.getString("nilai")
                            val  gambar: String = jsonObject.getString("gambar")
                            val  keterangan: String = jsonObject.getString("keterangan")
                            val  durasi: Int = jsonObject.getInt("durasi")
                            val  lokasi: String = jsonObject.getString("lokasi")

                            val model = MyModel(id, judul, nilai, gambar, keterangan, durasi, lokasi)
                            MyList!!.add(model)
                        }

                        mAdapter!!.notifyDataSetChanged()

                        // The "vip" array is read only after "results" has been fully parsed and
                        // shown.
                        val jsonArray2 = response.getJSONArray("vip")

                        for (i in 0 until jsonArray2.length()) {

                            val jsonObject = jsonArray2.getJSONObject(i)
                            val  id: Int = jsonObject.getInt("id")
                            val  judul: String = jsonObject.getString("judul")
                            val  perusahaan: String = jsonObject.getString("perusahaan")
                            val  gambar: String = jsonObject.getString("gambar")

                            val model = MyModel1(id, judul, perusahaan, gambar)
                            MyList1!!.add(model)
                        }

                        mAdapter1!!.notifyDataSetChanged()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            Response.ErrorListener {
            }) {

            @Throws(AuthFailureError::class)
            public override fun getHeaders(): Map<String, String> {

                // NO_WRAP keeps the encoded credentials on one line, since a trailing newline
                // would break the Authorization header value.
                val valueBase64 = Base64.encodeToString((Api.AUTH_USER + ":" + Api.AUTH_PASS).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $valueBase64"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }

        // Volley's DefaultRetryPolicy takes a timeout in ms, a retry count and a backoff
        // multiplier. Here that is 500000 ms and one retry. Since the timeout grows by itself
        // times 1.0, the retry waits up to 1000000 ms.
        val socketTimeout = 500000
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 1, 1.0f)
        jsonObjectRequest.setRetryPolicy(policy)
        requestQueue.add(jsonObjectRequest)
    }

    private fun dpToPx(dp: Int): Int {
        val r = resources
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }

    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Column is the position modulo spanCount. With spanCount 2, positions 0, 2, 4 fall in
            // column 0 and positions 1, 3, 5 fall in column 1.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10. Outer edges get the full spacing and the inner gap
                // adds up to 10.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Only the first row gets a top offset. Every item gets a bottom offset, so rows
                // are separated by one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, with spanCount 2 and spacing 10, column 0 gets left 0 and right
                // 5, and column 1 gets left 5 and right 0. Only rows after the first get a top
                // offset.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Binds MyModel rows to item_row_update views, reading straight from the list the fragment
     * mutates.
     */
    class MyAdapter(private val context: Context, private val MyList: MutableList<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_update, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val model = MyList[position]
            val c = holder.itemView.context
            holder.id.text  = model.id.toString()
            holder.tvJudul.text  = model.judul
            holder.tvDeskripsi.text  = model.keterangan
            holder.tvNilai.text  = model.nilai
            holder.tvLokasi.text  = model.lokasi
            // The number of years is shown with a suffix, for example durasi 3 shows "3 Tahun".
            holder.tvDurasi.text  = model.durasi.toString() + " Tahun"

            // An empty image name skips loading and clears the image. A failed load shows
            // no_pic_image.
            if (model.gambar != "") Picasso.with(c).load(Api.URL_ASSET_FOLDER + model.gambar).error(R.drawable.no_pic_image).into(holder.ivGambar)
            else {
                // A recycled holder may still have a pending load for an earlier row. Cancelling
                // it stops that image from appearing over this row.
                Picasso.with(c).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            // The id is read from the holder's TextView when the row is tapped, so it matches the
            // row currently bound to this holder.
            holder.layout_main.setOnClickListener {

                val buttonClick = AlphaAnimation(5f, 0.1f)
                it.startAnimation(buttonClick)

                val settings = c.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val editor = settings.edit()
                editor.putString(Api.KEY_TRANSAKSI_PROYEK_ID, holder.id.text.toString())
                // commit writes synchronously, so the stored id is saved before DetailActivity is
                // started.
                editor.commit()

                val activity = getActivity(c)
                val intent = Intent(activity, DetailActivity::class.java)
                (activity as MainActivity).startActivity(intent)
            }
        }

        // Walks the ContextWrapper chain down to the hosting Activity
        private fun getActivity(context: Context): Activity? {
            // Recurses through baseContext until an Activity appears. A context that is neither an
            // Activity nor a ContextWrapper makes error throw IllegalStateException.
            return if (context is Activity) {
                context
            } else {
                if (context !is ContextWrapper) {
                    error("Non Activity based context")
                }
                getActivity(context.baseContext)
            }
        }

        override fun getItemCount(): Int {
            return MyList.size
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvJudul: TextView
            var tvNilai: TextView
            var tvDeskripsi: TextView
            var ivGambar: RoundedImageView
            var tvDurasi: TextView
            var tvLokasi: TextView
            var layout_main: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvNilai = view.findViewById(R.id.tvNilai)
                tvDeskripsi = view.findViewById(R.id.tvDeskripsi)
                ivGambar = view.findViewById(R.id.ivGambar)
                tvDurasi = view.findViewById(R.id.tvDurasi)
                tvLokasi = view.findViewById(R.id.tvLokasi)
                layout_main = view.findViewById(R.id.layout_main)
            }
        }
    }

    /**
     * Binds MyModel1 vip rows to item_row_vip views, showing the id, the title, the perusahaan
     * text and an image.
     */
    class MyAdapter1(private val context: Context, private val MyList: MutableList<MyModel1>) : RecyclerView.Adapter<MyAdapter1.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_vip, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val model = MyList[position]
            val c = holder.itemView.context
            holder.id.text  = model.id.toString()
            holder.tvJudul.text  = model.judul
            holder.tvNama.text  = model.perusahaan

            // Follows the same image rule as the update rows: load from the asset folder, show
            // no_pic_image on failure, and clear the image for an empty name.
            if (model.gambar != "") Picasso.with(c).load(Api.URL_ASSET_FOLDER + model.gambar).error(R.drawable.no_pic_image).into(holder.ivGambar)
            else {
                Picasso.with(c).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            // The listener does nothing, so the row becomes clickable but a tap has no effect.
            holder.layout_main.setOnClickListener {

            }
        }

        // Walks the ContextWrapper chain down to the hosting Activity
        private fun getActivity(context: Context): Activity? {
            return if (context is Activity) {
                context
            } else {
                if (context !is ContextWrapper) {
                    error("Non Activity based context")
                }
                getActivity(context.baseContext)
            }
        }

        override fun getItemCount(): Int {
            return MyList.size
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvJudul: TextView
            var tvNama: TextView
            var ivGambar: RoundedImageView
            var layout_main: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvNama = view.findViewById(R.id.tvNama)
                ivGambar = view.findViewById(R.id.ivGambar)
                layout_main = view.findViewById(R.id.layout_main)
            }
        }

    }

    /**
     * Plain holders for one parsed JSON entry each; the field names match the JSON keys read in
     * data.
     */
    class MyModel(var id: Int, var judul: String, var nilai: String, var gambar: String, var keterangan: String, var durasi: Int, var lokasi: String)
    class MyModel1(var id: Int, var judul: String, var perusahaan: String, var gambar: String)
}
