/*
 * Shows a bottom sheet with a grid of categories fetched from a server and lets the user pick one.
 * onCreateView builds a three-column RecyclerView with an adapter over the fragment's MyList. It
 * then calls kategori(), which sends a GET whose encrypted query carries the saved transaction
 * type and fills MyList from the "results" array. Typing in the search field builds a filtered
 * list from MyList and hands it to the adapter. Tapping a cell saves its id and name to the
 * transaction preferences and calls closeDialog, which dismisses the sheet and opens ListActivity.
 */
package com.valriria.koneksiku.module.home

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valriria.koneksiku.ListActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.io.CallBackDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONException

class KategoriSheetFragment : BottomSheetDialogFragment(), CallBackDialog {
    private var MyList: MutableList<MyModel>? = null
    protected lateinit var mCallBack: CallBackDialog
    private var recyclerView: RecyclerView? = null
    private var mAdapter: MyAdapter? = null
    var carii: EditText? = null
    var layout_no_internet: RelativeLayout? = null
    private var settings: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Dismisses the sheet first, then starts ListActivity from the fragment's context; the adapter
     * has already saved the chosen category to preferences before this is reached.
     */
    override fun closeDialog() {
        dismiss()
        startActivity(Intent(context, ListActivity::class.java))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_kategori_list, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        MyList = ArrayList()
        // Wraps closeDialog in its own CallBackDialog object, so the adapter's click handler
        // reaches the fragment only through this callback.
        mCallBack = object : CallBackDialog {
            override fun closeDialog() {
                this@KategoriSheetFragment.closeDialog()
            }
        }
        // The adapter starts with the same list instance as MyList, so items added in kategori()
        // show up without copying. MyList always keeps the full set, so filtering searches every
        // item.
        mAdapter = MyAdapter(view.context, MyList!!, mCallBack)
        // Uses three columns, and the decoration gets the same span count so its column math
        // matches the grid; the 1 dp spacing is converted to pixels for the current screen
        // density.
        recyclerView!!.layoutManager = GridLayoutManager(view.context, 3)
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        recyclerView!!.isNestedScrollingEnabled = false
        // Must run after mAdapter and recyclerView are set, because kategori() dereferences both
        // with !!.
        kategori(view.context)
        carii = view.findViewById(R.id.carii)
        carii!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Filters on every edit; an empty field matches every item, since every string
                // contains the empty string, so clearing the search restores the full list.
                filter(editable.toString())
            }
        })
        return view
    }

    /**
     * Does a case-insensitive substring match on kategori using the default locale, e.g. "ma"
     * matches both "Makanan" and "Rumah".
     */
    private fun filter(text: String) { //new array list that will hold the filtered data
        val filterdNames = ArrayList<MyModel>()
        //looping through existing elements
        for (s in MyList!!.toList()) {
            //if the existing elements contains the search input
            if (s.kategori.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) { //adding the element to filtered list
                filterdNames.add(s)
            }
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter!!.filterList(filterdNames)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Holds one category from the server: id and jenis are read with getInt, kategori and gambar
     * with getString, and gambar is appended to Api.URL_ASSET_FOLDER when the row is bound.
     */
    class MyModel(
        var id: Int,
        var kategori: String,
        var gambar: String,
        var jenis: Int
    )

    class MyAdapter(
        private val context: Context,
        private var MyList: MutableList<MyModel>,
        private var callback: CallBackDialog
    ) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        protected lateinit var mCallBack: CallBackDialog
        /**
         * An ordinary method, not a constructor: it swaps in the given list when it is non-null,
         * keeps the current list on null, and does not notify the RecyclerView.
         */
        fun MyAdapter(nm: ArrayList<MyModel>?) {
            if (nm != null) MyList = nm
        }

        /**
         * Replaces the adapter's list reference with the filtered list and redraws every row; from
         * then on the adapter no longer shares MyList with the fragment.
         */
        fun filterList(filterdNames: ArrayList<MyModel>) {
            MyList = filterdNames
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.item_row_kategori_cari, parent, false)
            return MyViewHolder(view)
        }

        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = MyList[position]
            val myContext = holder.itemView.context
            holder.id.text = (model.id).toString()
            holder.tvKategori.text = model.kategori
            holder.tvJenis.text = (model.jenis).toString()
            // Sets the image box height to a third of the physical screen width minus 150 px, e.g.
            // 1080 px wide gives 360 - 150 = 210 px; the width comes from system display metrics,
            // not from the window.
            holder.layout_gambar.layoutParams.height = ((getScreenWidth() / 3) - 150)
            // A row with an empty gambar starts no load: any pending Picasso request for this
            // recycled view is cancelled and the image is cleared, so a previous row's picture
            // does not linger.
            if (model.gambar != "") {
                Picasso.with(myContext).load(Api.URL_ASSET_FOLDER + model.gambar).error(
                    R.drawable.no_pic_image
                ).into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }
            holder.layout_main.setOnClickListener {
                val animation = AlphaAnimation(5f, 0.1f)
                it.startAnimation(animation)
                val sharedPreferences =
                    myContext.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                // Stores the values shown in the holder's text views, so the id is saved as its
                // decimal string; commit writes synchronously, so both values are persisted before
                // closeDialog opens ListActivity.
                editor.putString(Api.KEY_TRANSAKSI_KATEGORI_ID, holder.id.text.toString())
                editor.putString(Api.KEY_TRANSAKSI_KATEGORI, holder.tvKategori.text.toString())
                editor.commit()
                // mCallBack is assigned from the constructor's callback in MyViewHolder's init, so
                // it is set before any click can fire.
                mCallBack.closeDialog()
            }
        }

        private fun getActivity(context: Context): Activity {
            return if (context is Activity) context else if (context is ContextWrapper) getActivity(
                context.baseContext
            ) else throw IllegalStateException("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList.size
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(
            view
        ) {
            var id: TextView
            var tvKategori: TextView
            var tvJenis: TextView
            var ivGambar: RoundedImageView
            var layout_main: RelativeLayout
            var layout_gambar: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvKategori = view.findViewById(R.id.tvKategori)
                tvJenis = view.findViewById(R.id.tvJenis)
                ivGambar = view.findViewById(R.id.ivGambar)
                layout_main = view.findViewById(R.id.layout_main)
                layout_gambar = view.findViewById(R.id.layout_gambar)
                mCallBack = callback
            }
        }
    }

    /**
     * Sets per-cell offsets so that gaps between columns are equal. With includeEdge, spanCount 3
     * and spacing 3 px, columns 0, 1 and 2 get left/right offsets of 3/1, 2/2 and 1/3. That makes
     * the outer edges and the inner gaps all 3 px; only the first row gets a top offset, and every
     * row gets a bottom offset.
     */
    class GridSpacingItemDecoration(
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
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // Without edges, the outer sides get 0 and only rows after the first get a top
                // gap; with spacing 3, columns 0, 1 and 2 get left/right offsets of 0/2, 1/1 and
                // 2/0, so each inner gap is 3 px.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }

    internal val buttonClick = AlphaAnimation(5f, 0.1f)

    /**
     * Rounds the density-scaled value, e.g. 1 dp on a 2.75x screen is 2.75 px, which rounds to 3.
     */
    private fun dpToPx(dp: Int): Int {
        val r = resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics
            )
        )
    }

    /**
     * Clears MyList before sending the request, so the grid is empty until the response arrives;
     * the jenis sent is the stored KEY_TRANSAKSI_JENIS value, or an empty string when none is
     * saved.
     */
    fun kategori(c: Context) {
        MyList!!.clear()

        //DATA TRANSAKSI
        recyclerView!!.adapter = mAdapter
        settings = c.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val params = "jenis" + "=" + settings!!.getString(Api.KEY_TRANSAKSI_JENIS, "")
        // The plain "jenis=value" string is encrypted with Api.KEY_EIS, URL-encoded as UTF-8 and
        // passed through Api.toHexString before it goes into the data parameter.
        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, params)
        val queue = Api.requestQueue(c)
        var url = Api.URL_GET_KATEGORI + "data=" + Api.toHexString(
            URLEncoder.encode(
                encryptedMsg, "utf-8"
            )
        )
        val jsonObjReq: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                try {
                    // Appends each result in server order; a missing or mistyped field throws
                    // JSONException, which stops the loop, keeps the rows already added and skips
                    // notifyDataSetChanged.
                    val jArr = response.getJSONArray("results")
                    for (i in 0 until jArr.length()) {
                        val jObj = jArr.getJSONObject(i)
                        val id = jObj.getInt("id")
                        val kategori = jObj.getString("kategori")
                        val gambar = jObj.getString("gambar")
                        val jenis = jObj.getInt("jenis")
                        val m = MyModel(id, kategori, gambar, jenis)
                        MyList!!.add(m)
                    }
                    mAdapter!!.notifyDataSetChanged()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, KotaErrorListener
        ) {
            /**
             * Passing some request headers
             * */
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                val creds = String.format(
                    "%s:%s",
                    Api.AUTH_USER,
                    Api.AUTH_PASS
                )
                // Builds Basic auth from "AUTH_USER:AUTH_PASS", encoded with NO_WRAP so the header
                // value has no trailing line break; the apikey header is sent alongside it.
                val auth = "Basic " + Base64.encodeToString(
                    creds.toByteArray(),
                    Base64.NO_WRAP
                )
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = auth
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // Allows 500000 ms per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(
            500000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Adding request to request queue
        queue.add(jsonObjReq)
    }
}
