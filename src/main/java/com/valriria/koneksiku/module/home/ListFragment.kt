/*
 * Shows a vertical list of projects and a horizontal strip of categories, both filled from one
 * server request built from values kept in the PARAM_DATA_TRANSAKSI shared preferences.
 * onCreateView binds both RecyclerViews to lists owned by the fragment and then calls data, which
 * sends the query and, on response, refills both lists in place and notifies their adapters.
 * Tapping a category stores its id and name in those preferences and calls back into closeDialog,
 * which reruns data for the new id and updates the host ListActivity's title. Tapping a project
 * stores its id there and opens DetailActivity. The preferences are the state shared between these
 * steps, so each write is committed before the next step runs.
 */
package com.valriria.koneksiku.module.home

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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.valriria.koneksiku.DetailActivity
import com.valriria.koneksiku.ListActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.io.CallBackDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CallBackDialog so that a category tap in MyAdapter2 can reach closeDialog through the
 * callback object built in onCreateView.
 */
class ListFragment : Fragment(), CallBackDialog {

    private var mAdapter: MyAdapter? = null
    private var mAdapter2: MyAdapter2? = null
    var recyclerView: ShimmerRecyclerView? = null
    var recyclerView2: RecyclerView? = null

    /**
     * Each adapter holds these same list instances, so data mutates them in place and then
     * notifies; they must be created in onCreateView before data runs.
     */
    private var MyList: MutableList<MyModel>? = null
    private var MyList2: MutableList<MyModel2>? = null

    private var settings: SharedPreferences? = null

    internal val buttonClick = AlphaAnimation(5f, 0.1f)

    protected lateinit var mCallBack: CallBackDialog
    var activityObj : Activity? = null
    var myContext: FragmentActivity? = null

    /**
     * Runs after a category tap has committed KEY_TRANSAKSI_KATEGORI_ID and
     * KEY_TRANSAKSI_KATEGORI. It refetches for the new id, then shows the category name as the
     * title. If the fragment is detached, context is null and the refetch is skipped, but
     * requireActivity on the next line throws IllegalStateException.
     */
    override fun closeDialog() {

        context?.let { data(it) }

        settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

        // The "" default means a missing name is read as an empty string rather than null, so the
        // !! below does not fail on a missing key.
        val kategori = settings!!.getString(Api.KEY_TRANSAKSI_KATEGORI, "")
        ///////////////// MENGUBAH TITLE BAR //////////////////////////////////////////////////////
        var activity: Activity? = null

        // The unwrapped Activity must be a ListActivity; otherwise the cast fails.
        context?.let {
            activity = getActivity(it)
        }
        (activity as ListActivity).ubah_title_bar(kategori!!)
        ///////////////// MENGUBAH TITLE BAR //////////////////////////////////////////////////////
    }

    // Walks up the ContextWrapper chain to the hosting Activity
    private fun getActivity(context: Context): Activity? {
        // Example: a ContextThemeWrapper around an Activity returns that Activity on the second
        // call. An Application context unwraps to a base that is neither, so this throws rather
        // than returning null.
        if (context is Activity) {
            return context
        } else if (context is ContextWrapper) {
            return getActivity(context.baseContext)
        }
        throw IllegalStateException("Non Activity based context")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Captures the host Activity at creation time; nothing here clears it later.
        activityObj = activity

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_list, container, false)

          // LIST PROJECT
            recyclerView = view.findViewById(R.id.recyclerView1)
            recyclerView!!.showShimmerAdapter()

            MyList = ArrayList()
            // The adapter shares MyList rather than copying it, which is what lets data refill the
            // list without building a new adapter.
            mAdapter = MyAdapter(view.context, MyList!!)

            val mLayoutManager = LinearLayoutManager(
                view.context,
                LinearLayoutManager.VERTICAL,
                false
            )

            recyclerView!!.layoutManager = mLayoutManager

            // With one column, GridSpacingItemDecoration gives every row spacing on the left,
            // right and bottom, plus a top margin on the first row only.
            val spanCount = 1 // 1 column
            val spacing =
                dpToPx(1)
            val includeEdge = true
            recyclerView!!.addItemDecoration(
                GridSpacingItemDecoration(
                    spanCount,
                    spacing,
                    includeEdge
                )
            )

            recyclerView!!.itemAnimator = DefaultItemAnimator()
            recyclerView!!.adapter = mAdapter
            recyclerView!!.isNestedScrollingEnabled = false


            // LIST KATEGORI
            recyclerView2 = view.findViewById(R.id.recyclerView2)

            // Forwards to the fragment's own closeDialog, so the category adapter can trigger the
            // refetch and retitle without holding the fragment itself.
            mCallBack = object : CallBackDialog {
                override fun closeDialog() {
                    this@ListFragment.closeDialog()
                }
            }

            MyList2 = ArrayList()
            mAdapter2 = MyAdapter2(view.context, MyList2!!, this.mCallBack)

            recyclerView2!!.layoutManager = GridLayoutManager(view.context, 2)
        val mLayoutManager2 = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        // This horizontal LinearLayoutManager replaces the GridLayoutManager set just above, so
        // the categories show as one scrollable row.
        recyclerView2!!.layoutManager = mLayoutManager2
            recyclerView2!!.itemAnimator = DefaultItemAnimator()
            recyclerView2!!.adapter = mAdapter2
            recyclerView2!!.isNestedScrollingEnabled = false

        // GET DATA
        data(view.context)
        // GET DATA END

        view.isFocusableInTouchMode = true
        view.requestFocus()
        // The listener returns false, so it consumes no key events and Back and other keys keep
        // their default handling.
        view.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->

            false

        })

        return view
    }

    companion object {
        // ATUR ukuran device ponsel
        fun getScreenHeight(): Int {
            // Reads the system Resources rather than the fragment's, so it can be called without a
            // Context.
            return Resources.getSystem().displayMetrics.heightPixels
        }

        fun newInstance(param1: String, param2: String) =
            ListFragment().apply {
                arguments = Bundle().apply {

                }
            }

        private val TAG = ListFragment::class.java.simpleName
    }

    class MyAdapter(private val context: Context, private val MyList: MutableList<MyModel>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_row_list_project,
                parent, false
            )
            return MyViewHolder(v)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // Binds one project row. Every field is set on every bind, because a recycled holder
            // still shows the previous item's values.
            val model: MyModel = MyList[position]
            val myContext = holder.itemView.context

            // The id is kept in a TextView so the click handler can read it back from the holder
            // rather than from the model.
            holder.id.setText(model.id.toString())
            holder.tvJudul.setText(model.judul)
            holder.tvDeskripsi.setText(model.deskripsi)

            // When gambar is empty the image view is cleared, so a recycled holder does not keep
            // its previous picture.
            if (model.gambar != "") {
                Picasso
                    .with(myContext)
                    .load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image)
                    .into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            // A new listener is set on each bind, replacing the one left from the item this holder
            // showed before.
            holder.layout_main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val buttonClick = AlphaAnimation(5f, 0.1f)
                    v!!.startAnimation(buttonClick)

                    //MANGGIL AKTIFITY
                    var sharedPreferences = myContext.getSharedPreferences(
                        Api.PARAM_DATA_TRANSAKSI,
                        Context.MODE_PRIVATE
                    )

                    val editor = sharedPreferences.edit()

                    editor.putString(Api.KEY_TRANSAKSI_PROYEK_ID, holder.id.text.toString())
                    // commit writes synchronously, so the project id is stored before
                    // DetailActivity is started.
                    editor.commit()

                    // The row's context must unwrap to a ListActivity; otherwise getActivity
                    // throws or the cast fails.
                    val activity = getActivity(myContext)
                    val i = Intent(activity, DetailActivity::class.java)

                    (activity as ListActivity).startActivity(i)

                }
            })

        }

        override fun getItemCount(): Int {
            return MyList.size
        }

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var id: TextView = v.findViewById(R.id.id)
            var tvJudul: TextView = v.findViewById(R.id.tvJudul)
            var tvDeskripsi: TextView = v.findViewById(R.id.tvDeskripsi)
            var ivGambar: RoundedImageView = v.findViewById(R.id.ivGambar)
            var layout_main: RelativeLayout = v.findViewById(R.id.layout_main)
        }

        private fun getActivity(context: Context): Activity? {
            if (context is Activity) {
                return context
            } else if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }
            throw IllegalStateException("Non Activity based context")
        }

    }

    /**
     * Category adapter. The callback given here is copied into mCallBack when a ViewHolder is
     * created, which always happens before any bind, so the click handler can use it.
     */
    class MyAdapter2(private val context: Context, private var MyList: MutableList<MyModel2>, private var callback: CallBackDialog) :
        RecyclerView.Adapter<MyAdapter2.MyViewHolder>() {

        protected lateinit var mCallBack: CallBackDialog

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_row_kategori_cari,
                parent, false
            )

            return MyViewHolder(v)
        }

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var id: TextView = v.findViewById(R.id.id)
            var tvKategori: TextView = v.findViewById(R.id.tvKategori)
            var tvJenis: TextView = v.findViewById(R.id.tvJenis)
            var ivGambar: RoundedImageView = v.findViewById(R.id.ivGambar)
            var layout_main: RelativeLayout = v.findViewById(R.id.layout_main)

            init {
                // This inner holder writes the enclosing adapter's field; every holder assigns the
                // same constructor callback.
                mCallBack= callback
            }
        }

        // ATUR ukuran device ponsel
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }


        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val model: MyModel2 = MyList[position]
            val myContext = holder.itemView.context

            holder.id.setText(model.id.toString())
            holder.tvKategori.setText(model.kategori)
            holder.tvJenis.setText(model.jenis.toString())

            // Sizes the image from the screen width. On a 1080 px wide screen the image is 360 px
            // wide and 360 − 150 = 210 px tall. At 450 px wide or less the height is 0 or
            // negative, and −1 or −2 would be read as MATCH_PARENT or WRAP_CONTENT.
            holder.ivGambar.layoutParams.height = (getScreenWidth() / 3) - 150
            holder.ivGambar.layoutParams.width = getScreenWidth() / 3

            if (model.gambar != "") {
                Picasso
                    .with(myContext)
                    .load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image)
                    .into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            holder.layout_main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val buttonClick = AlphaAnimation(5f, 0.1f)
                    v!!.startAnimation(buttonClick)

                    var sharedPreferences = myContext.getSharedPreferences(
                        Api.PARAM_DATA_TRANSAKSI,
                        Context.MODE_PRIVATE
                    )

                    val editor = sharedPreferences.edit()

                    // Both values are read back from the holder's TextViews and committed
                    // synchronously, because data and closeDialog read them from the preferences
                    // right after, through the callback.
                    editor.putString(Api.KEY_TRANSAKSI_KATEGORI_ID, holder.id.text.toString())
                    editor.putString(Api.KEY_TRANSAKSI_KATEGORI, holder.tvKategori.text.toString())
                    editor.commit()

                    // This leads to ListFragment.closeDialog, which refetches the list and sets
                    // the title.
                    mCallBack.closeDialog()

                }
            })

        }

        private fun getActivity(context: Context): Activity? {
            if (context is Activity) {
                return context
            } else if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }
            throw IllegalStateException("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList.size
        }

    }

    /**
     * Fields map one to one onto the objects in the response's "kategori" array, parsed in data.
     */
    class MyModel2(
        var id: Int,
        var kategori: String,
        var gambar: String,
        var jenis: Int
    )

    /**
     * Fields map onto the objects in the "results" array. MyAdapter displays only id, judul,
     * deskripsi and gambar.
     */
    class MyModel(
        var id: Int,
        var judul: String,
        var deskripsi: String,
        var status: Int,
        var perusahaan: String,
        var kategori: String,
        var gambar: String
    )

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Example with spanCount 3: position 7 gives column 7 % 3 = 1.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                // Example with spanCount 3, spacing 30 and column 1: left = 30 − 1·30/3 = 20 and
                // right = 2·30/3 = 20. Neighbouring items' right and left margins add up to 30, as
                // do the outer edges. With spanCount 1, both sides get the full spacing.
                outRect.left =
                    spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right =
                    (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets a top margin. Every row gets a bottom margin, so rows
                // end up one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, column 0 gets left 0 and the last column gets right 0, so only
                // the gaps between columns are spaced. Rows after the first get a top margin
                // instead of a bottom one.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    //convert dip to pixel
    private fun dpToPx(dp: Int): Int {
        // Scales by screen density and rounds. dpToPx(1) gives 2 at density 2.0, and 1.5 rounds to
        // 2 at density 1.5.
        val r: Resources = resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), r.displayMetrics
            )
        )
    }

    /**
     * Clears the project list, builds the query from the stored category id and jenis, and queues
     * an asynchronous GET. The listener then refills both lists. A tap on a category calls this
     * again through closeDialog.
     */
    fun data(c: Context) {

//        MAKE LIST EMPTY
        MyList!!.clear()

        // Setting the adapter again makes the RecyclerView redraw from the now-empty list while
        // the request is in flight.
        recyclerView!!.adapter = mAdapter

        settings = c.getSharedPreferences(
            Api.PARAM_DATA_TRANSAKSI,
            Context.MODE_PRIVATE
        )

        val kategori = settings!!.getString(Api.KEY_TRANSAKSI_KATEGORI_ID, "")
        // Missing keys give empty strings, so with nothing stored the plain text is
        // kategori=&jenis=. The values are joined without URL-encoding.
        val jenis = settings!!.getString(Api.KEY_TRANSAKSI_JENIS, "")

//        MANGIRIM DATA KE SERVER
        val params = "kategori=" + kategori +
                "&jenis=" + jenis

        //ENKRIPSI
        val enkrip = AESCrypt.encrypt(Api.KEY_EIS, params)
        val queue = Api.requestQueue(c)
        // The AESCrypt output is URL-encoded as UTF-8, passed through Api.toHexString and appended
        // right after "data=". Any ? or & separator must therefore already be at the end of
        // Api.URL_GET_LIST.
        val baseUrl: String = Api.URL_GET_LIST + "data=" + Api.toHexString(URLEncoder.encode(enkrip, "utf-8"))

        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Request.Method.GET, baseUrl, null,

                Response.Listener { response ->

                    try {
                            // A missing "results" key or a field of the wrong type throws
                            // JSONException. That skips everything left in this block, including
                            // both notify calls.
                            var mJsonArray: JSONArray = response.getJSONArray("results")

                            for (ii in 0 until (mJsonArray).length()) {
                                val jsonObject: JSONObject = (mJsonArray).getJSONObject(ii)

                                val myModel =
                                    MyModel(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("judul"),
                                        jsonObject.getString("deskripsi"),
                                        jsonObject.getInt("status"),
                                        jsonObject.getString("perusahaan"),
                                        jsonObject.getString("kategori"),
                                        jsonObject.getString("gambar")
                                    )

                                // Items are appended to the list that was cleared before the
                                // request, so a second response arriving for the same fragment
                                // adds to the first.
                                MyList!!.add(myModel)
                            }

                        mAdapter!!.notifyDataSetChanged()

                        ///////////////////////////////////// CATEGORY /////////////////////////
                        mJsonArray = response.getJSONArray("kategori")

                            // The categories are cleared only here, once a response has parsed. If
                            // "kategori" is missing, the strip keeps its previous contents, while
                            // the projects have already been refreshed.
                            MyList2!!.clear()

                            for (ii in 0 until (mJsonArray).length()) {
                                val jsonObject: JSONObject = (mJsonArray).getJSONObject(ii)

                                val myModel =
                                    MyModel2(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("kategori"),
                                        jsonObject.getString("gambar"),
                                        jsonObject.getInt("jenis")
                                    )

                                MyList2!!.add(myModel)
                            }

                        mAdapter2!!.notifyDataSetChanged()
                        //////////////////////////////////// CATEGORY ////////////////////////

                    } catch (e: JSONException) {
                        // Items added before the failure stay in the list, and nothing signals the
                        // failure beyond the stack trace.
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                }
            ) {

                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): MutableMap<String, String> {

                    // Basic auth value: "user:pass" is Base64-encoded with NO_WRAP, so no newline
                    // ends up inside the header value.
                    val credentials =
                        "${Api.AUTH_USER}:${Api.AUTH_PASS}"
                    val auth = "Basic " + Base64.encodeToString(
                        credentials.toByteArray(),
                        Base64.NO_WRAP
                    )

                    val headers =
                        HashMap<String, String>()
                    // Sent with every request, although this GET has no body.
                    headers["Content-Type"] = "application/x-www-form-urlencoded"
                    headers["Authorization"] = auth
                    headers["apikey"] =
                        Api.KEY_APIKEY
                    return headers
                }
            }

        //IF NO CONNECTION
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                500000,
                1,
                1.0f
            )
        )
        // The retry policy above gives the first attempt a 500000 ms timeout and allows one retry.
        // With backoff 1.0, Volley raises the retry's timeout to 500000 + 500000 × 1.0 = 1000000
        // ms. A failure after that only prints the error, leaving the project list empty.
        queue.add(jsonObjectRequest)

    }
}
