/*
 * Builds a home screen of four RecyclerViews filled from one GET request, plus shortcuts to other
 * screens. onCreateView gives each list its own MutableList and adapter, then calls data. data
 * clears the lists and sends an AES-encrypted, URL-encoded, hex-encoded query. On reply it parses
 * four JSON arrays into those same lists and notifies each adapter. The adapters keep references
 * to the fragment's lists, so the lists are refilled in place. Taps on rows and on the "see all"
 * labels pass choices on through the SharedPreferences file named by Api.PARAM_DATA_TRANSAKSI,
 * written before the next screen or sheet opens.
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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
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
import com.valriria.koneksiku.MainActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.home.buatproyek.BuatProyekActivity
import com.valriria.koneksiku.module.home.cariinvestor.CariInvestorActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.net.URLEncoder

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment holding the four lists, their adapters and the click handlers. The lateinit
 * RecyclerViews, adapters and lists are assigned in onCreateView, so data and the handlers must
 * not run before it, or Kotlin throws UninitializedPropertyAccessException.
 */
class HomeFragment : Fragment() {
    var myContext: FragmentActivity? = null
    /**
     * Holds the value of the host activity property as read in onCreate.
     */
    var activityObj: Activity? = null

    /**
     * Nullable and assigned in onCreateView. Every use goes through !!, so it must be set before
     * data or any handler touches it.
     */
    var recyclerView: ShimmerRecyclerView? = null
    private lateinit var recyclerView2: RecyclerView
    private lateinit var recyclerView3: RecyclerView
    private lateinit var recyclerView4: RecyclerView
    private lateinit var mAdapter: MyAdapter
    private lateinit var mAdapter2: MyAdapter2
    var tvLihatSemuaPendanaan: TextView? = null
    var tvLihatSemuaPelaksanaan: TextView? = null
    var layout_cari_proyek: RelativeLayout? = null
    var layout_cari_investor: RelativeLayout? = null
    private lateinit var mAdapter3: MyAdapter3
    private lateinit var mAdapter4: MyAdapter4
    /**
     * Assigned only inside the two "see all" handlers, each time one is tapped.
     */
    private lateinit var settings: SharedPreferences
    /**
     * Backing lists shared by reference with the adapters. data clears them and refills them in
     * place, so an adapter only shows new rows after its notifyDataSetChanged.
     */
    private lateinit var MyList: MutableList<MyModel>
    private lateinit var MyList2: MutableList<MyModel2>
    private lateinit var MyList3: MutableList<MyModel3>
    private lateinit var MyList4: MutableList<MyModel4>

    /**
     * One animation instance shared by all four click handlers of the fragment; each tap restarts
     * it on the tapped view.
     */
    internal val buttonClick: AlphaAnimation = AlphaAnimation(5f, 0.1f)

    private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    /**
     * Walks the ContextWrapper chain through baseContext until it reaches an Activity. If the
     * chain ends at a context that is not a wrapper, the loop exits and error throws
     * IllegalStateException.
     */
    private fun getActivity(context: Context): Activity {
        var context: Context? = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        error("Non Activity based context")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_home, container, false)

        tvLihatSemuaPendanaan = rootView.findViewById(R.id.tvLihatSemuaPendanaan)
        tvLihatSemuaPelaksanaan = rootView.findViewById(R.id.tvLihatSemuaPelaksanaan)
        layout_cari_proyek = rootView.findViewById(R.id.layout_cari_proyek)
        layout_cari_investor = rootView.findViewById(R.id.layout_cari_investor)

        // The first list is a ShimmerRecyclerView, so it can show placeholder rows before the real
        // adapter is attached just below.
        recyclerView = rootView.findViewById(R.id.recyclerView1)

        recyclerView!!.showShimmerAdapter()

        MyList = ArrayList()
        mAdapter = MyAdapter(rootView.context, MyList)
        // Horizontal single-row list. The spacing decoration still uses a span of 2, so its
        // offsets alternate by position % 2 along the row.
        val mLayoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        // dpToPx(1) turns one density-independent pixel into the spacing, for example 3 px at
        // density 3.0.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(2, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        recyclerView!!.setNestedScrollingEnabled(false)

        recyclerView2 = rootView.findViewById(R.id.recyclerView2)
        MyList2 = ArrayList()
        mAdapter2 = MyAdapter2(rootView.context, MyList2)
        // Two-column grid, which matches the span of 2 given to the decoration.
        recyclerView2.setLayoutManager(GridLayoutManager(rootView.context, 2))
        recyclerView2.addItemDecoration(GridSpacingItemDecoration(2, dpToPx(1), true))
        recyclerView2.setItemAnimator(DefaultItemAnimator())
        recyclerView2.setAdapter(mAdapter2)
        recyclerView2.setNestedScrollingEnabled(false)

        recyclerView3 = rootView.findViewById(R.id.recyclerView3)
        MyList3 = ArrayList()
        mAdapter3 = MyAdapter3(rootView.context, MyList3)
        recyclerView3.setLayoutManager(GridLayoutManager(rootView.context, 2))
        recyclerView3.addItemDecoration(GridSpacingItemDecoration(2, dpToPx(1), true))
        recyclerView3.setItemAnimator(DefaultItemAnimator())
        recyclerView3.setAdapter(mAdapter3)
        recyclerView3.setNestedScrollingEnabled(false)

        recyclerView4 = rootView.findViewById(R.id.recyclerView4)
        MyList4 = ArrayList()
        mAdapter4 = MyAdapter4(rootView.context, MyList4)
        val mLayoutManager4 = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView4.setLayoutManager(mLayoutManager4)
        recyclerView4.addItemDecoration(GridSpacingItemDecoration(2, dpToPx(1), true))
        recyclerView4.setItemAnimator(DefaultItemAnimator())
        recyclerView4.setAdapter(mAdapter4)
        recyclerView4.setNestedScrollingEnabled(false)

        // Called only after all four RecyclerViews, lists and adapters are set, because data
        // clears and reattaches every one of them.
        data(rootView.context)

        // Opens BuatProyekActivity. The cast needs the host to be MainActivity; any other host
        // throws ClassCastException.
        layout_cari_proyek!!.setOnClickListener {
            it.startAnimation(buttonClick)
            val activity = getActivity(rootView.context)
            val intent = Intent(activity, BuatProyekActivity::class.java)
            (activity as MainActivity).startActivity(intent)
        }

        // Opens CariInvestorActivity, with the same MainActivity cast as above.
        layout_cari_investor!!.setOnClickListener {
            it.startAnimation(buttonClick)
            val activity = getActivity(rootView.context)
            val intent = Intent(activity, CariInvestorActivity::class.java)
            (activity as MainActivity).startActivity(intent)
        }

        // "See all" for the pendanaan list: stores jenis "2" and form origin "2", then shows
        // KategoriSheetFragment.
        tvLihatSemuaPendanaan!!.setOnClickListener {
            it.startAnimation(buttonClick)
            settings = requireActivity().getSharedPreferences(
                Api.PARAM_DATA_TRANSAKSI,
                Context.MODE_PRIVATE
            )
            val editor: SharedPreferences.Editor = settings.edit()
            editor.putString(Api.KEY_TRANSAKSI_JENIS, "2")
            editor.putString(Api.KEY_FORM_ASAL, "2")
            // commit writes synchronously, so both values are on disk before the sheet is created.
            editor.commit()
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val sheet = KategoriSheetFragment()
            sheet.show(transaction, sheet.tag)
        }

        // Same flow as the pendanaan label, except that jenis is "1".
        tvLihatSemuaPelaksanaan!!.setOnClickListener {
            it.startAnimation(buttonClick)
            settings = requireActivity().getSharedPreferences(
                Api.PARAM_DATA_TRANSAKSI,
                Context.MODE_PRIVATE
            )
            val editor: SharedPreferences.Editor = settings.edit()
            editor.putString(Api.KEY_TRANSAKSI_JENIS, "1")
            editor.putString(Api.KEY_FORM_ASAL, "2")
            editor.commit()
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            val sheet = KategoriSheetFragment()
            sheet.show(transaction, sheet.tag)
        }

        // The root view must be focusable and focused in touch mode to receive key events. The
        // listener below only fires while the root itself holds focus.
        rootView.setFocusableInTouchMode(true)
        rootView.requestFocus()
        rootView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down of BACK finishes the host activity and consumes the event.
                // Every other key, and every key-up, returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        requireActivity().finish()
                        return true
                    }
                }
                return false
            }
        })

        return rootView
    }
    /**
     * Reloads all four lists from one request. It needs a Context only to get the request queue.
     * Results come back through the listener, so the lists stay empty until the reply is parsed.
     */
    fun data(c: Context) {
        // Clearing the lists and reattaching their adapters makes each RecyclerView rebuild from
        // the now-empty lists, so old rows do not sit beside new ones.
        MyList.clear()
        recyclerView!!.adapter = mAdapter

        MyList2.clear()
        recyclerView2.adapter = mAdapter2

        MyList3.clear()
        recyclerView3.adapter = mAdapter3

        MyList4.clear()
        recyclerView4.adapter = mAdapter4

        // The query text is encrypted with AESCrypt under Api.KEY_EIS.
        var request = AESCrypt.encrypt(Api.KEY_EIS, "email=info@company.example")
        // The ciphertext is URL-encoded here and hex-encoded when the URL is built. The order is
        // encrypt, URL-encode, then hex, and the server must undo it in reverse.
        request = URLEncoder.encode(request, "utf-8")
        // Logs the same hex string that goes into the URL.
        android.util.Log.d("dsfsdfs", "ssdsf:" + Api.toHexString(request))

        val queue = Api.requestQueue(c)

        // GET request with a null JSON body. The whole query rides in the "data=" parameter.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.GET, (Api.URL_GET_INFO + "data=" + Api.toHexString(
                request
            )),
            null,
            Response.Listener<JSONObject> { response ->
                android.util.Log.d("dsfsdfs", "ssdsf:" + response)
                // The four arrays are parsed in order: results, pendanaan, pelaksanaan, iklan. A
                // JSONException anywhere skips every later array.
                try {
                    // Each "results" entry becomes a MyModel. getInt and getString throw
                    // JSONException if a key is missing or has the wrong type.
                    val jArray = response.getJSONArray("results")
                    for (i in 0 until jArray.length()) {
                        val jsonObject = jArray.getJSONObject(i)

                        val model = MyModel(
                            jsonObject.getInt("id"),
                            jsonObject.getString("judul"),
                            jsonObject.getString("perusahaan"),
                            jsonObject.getString("gambar")
                        )
                        MyList.add(model)
                    }
                    // Called once per array after its loop, so the RecyclerView redraws once per
                    // list, not once per row.
                    mAdapter.notifyDataSetChanged()

                    // Each "pendanaan" entry maps to MyModel2. status and jenis are read as ints
                    // and later drive the status icon and the jenis text.
                    val jArray2 = response.getJSONArray("pendanaan")
                    for (i in 0 until jArray2.length()) {
                        val jsonObject = jArray2.getJSONObject(i)

                        val model = MyModel2(
                            jsonObject.getInt("id"),
                            jsonObject.getString("judul"),
                            jsonObject.getString("deskripsi"),
                            jsonObject.getInt("status"),
                            jsonObject.getString("perusahaan"),
                            jsonObject.getString("kategori"),
                            jsonObject.getString("gambar"),
                            jsonObject.getInt("jenis"))
                        MyList2.add(model)
                    }
                    mAdapter2.notifyDataSetChanged()

                    // "pelaksanaan" entries use the same eight keys as pendanaan, but go into
                    // MyModel3.
                    val jArray3 = response.getJSONArray("pelaksanaan")
                    for (i in 0 until jArray3.length()) {
                        val jsonObject = jArray3.getJSONObject(i)

                        val model = MyModel3(
                            jsonObject.getInt("id"),
                            jsonObject.getString("judul"),
                            jsonObject.getString("deskripsi"),
                            jsonObject.getInt("status"),
                            jsonObject.getString("perusahaan"),
                            jsonObject.getString("kategori"),
                            jsonObject.getString("gambar"),
                            jsonObject.getInt("jenis"))
                        MyList3.add(model)
                    }
                    mAdapter3.notifyDataSetChanged()

                    // "iklan" entries carry only an id and an image name.
                    val jArray4 = response.getJSONArray("iklan")
                    for (i in 0 until jArray4.length()) {
                        val jsonObject = jArray4.getJSONObject(i)

                        val model = MyModel4(
                            jsonObject.getInt("id"),
                            jsonObject.getString("gambar"))
                        MyList4.add(model)
                    }
                    mAdapter4.notifyDataSetChanged()

                } catch (e: JSONException) {
                    // Lists already notified keep their rows. Rows added to the failing list
                    // before the error stay in it, but that adapter is not notified.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error -> error.printStackTrace() }) {
            // Sent with the GET request. The Authorization value is "Digest " followed by base64
            // of "user:pass" built from Api.AUTH_USER and Api.AUTH_PASS, and apikey comes from
            // Api.KEY_APIKEY.
            override fun getHeaders(): Map<String, String> {
                val credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS

                // NO_WRAP keeps the base64 output on a single line, because a line break would
                // corrupt the header value.
                val auth = Base64.encodeToString(
                    credentials.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                )
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Digest " + auth
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // Volley reads these as a 500000 ms timeout, one retry and a multiplier of 1.0. The
        // timeout grows by itself times the multiplier, so the retry waits 500000 + 500000 × 1.0 =
        // 1000000 ms.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                500000,
                1,
                1.0f
            )
        )
        queue.add(jsonObjectRequest)
    }
    /**
     * Adapter for the first list. It inflates item_row_member and reads the list it was given by
     * reference.
     */
    class MyAdapter(private val context: Context, private val MyList: List<MyModel>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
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

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_member, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * Writes id, title and company into the row. A recycled holder has all its fields
         * overwritten, so no stale text remains.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val myContext = holder.itemView.context
            val model = MyList[position]
            holder.id.setText(model.id.toString())
            holder.tvJudul.setText(model.judul)
            holder.tvNama.setText(model.perusahaan)

            // An empty image name skips loading and clears the RoundedImageView, so a recycled row
            // does not keep the drawable it already had.
            if (model.gambar != "") {
                // The URL is Api.URL_ASSET_FOLDER plus the image name. If loading fails,
                // no_pic_image is shown instead.
                Picasso.with(myContext).load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            holder.layout_main.setOnClickListener {
            }
        }

        /**
         * Same walk as the fragment's getActivity; a non-Activity chain ends in
         * IllegalStateException.
         */
        private fun getActivity(context: Context): Activity {
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            throw IllegalStateException("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList.size
        }
    }
    /**
     * Adapter for the pendanaan grid, built on item_row_pendanaan rows with a status icon and a
     * tap that opens DetailActivity.
     */
    class MyAdapter2(private val context: Context, private val MyList: List<MyModel2>) :
        RecyclerView.Adapter<MyAdapter2.MyViewHolder>() {
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvJudul: TextView
            var tvKategori: TextView
            var tvDeskripsi: TextView
            var tvJenis: TextView
            var ivGambar: RoundedImageView
            var ivStatus: ImageView
            var layout_main: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvKategori = view.findViewById(R.id.tvKategori)
                tvDeskripsi = view.findViewById(R.id.tvDeskripsi)
                tvJenis = view.findViewById(R.id.tvJenis)
                ivGambar = view.findViewById(R.id.ivGambar)
                ivStatus = view.findViewById(R.id.ivStatus)
                layout_main = view.findViewById(R.id.layout_main)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_pendanaan, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * Binds every field on each call, including the hidden id and jenis texts, because the
         * click handler reads them back from the views.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val myContext = holder.itemView.context
            val model = MyList[position]
            holder.id.setText(model.id.toString())
            holder.tvJudul.setText(model.judul)
            holder.tvKategori.setText(model.kategori)
            holder.tvDeskripsi.setText(model.deskripsi)
            holder.tvJenis.setText(model.jenis.toString())
            // Only status 1 shows ic_verified; 0, negative values and any other number show
            // ic_unverified.
            if (model.status==1) {
                holder.ivStatus.setImageDrawable(
                    ContextCompat.getDrawable(myContext, R.drawable.ic_verified)
                )
            } else {
                holder.ivStatus.setImageDrawable(
                    ContextCompat.getDrawable(myContext, R.drawable.ic_unverified))
            }

            if (model.gambar != "") {
                // Same image rule as the other lists: a non-empty name loads from the asset folder
                // with no_pic_image on failure, and an empty one cancels the load and clears the
                // view.
                Picasso.with(myContext).load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            // Stores the project id, jenis and form origin "1", then opens DetailActivity. The
            // "see all" labels store origin "2" instead.
            holder.layout_main.setOnClickListener {
                val animation = AlphaAnimation(5f, 0.1f)
                it.startAnimation(animation)
                val settings = myContext.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI,
                    Context.MODE_PRIVATE)
                val editor = settings.edit()
                // id and jenis are read from the row's TextViews, not from the model, so they hold
                // whatever was last bound to this holder.
                editor.putString(Api.KEY_TRANSAKSI_PROYEK_ID, holder.id.text.toString())
                editor.putString(Api.KEY_TRANSAKSI_JENIS, holder.tvJenis.text.toString())
                editor.putString(Api.KEY_FORM_ASAL, "1")
                // Synchronous commit, so DetailActivity starts after the values are saved.
                editor.commit()
                // The context is walked to its Activity, and the cast needs that Activity to be
                // MainActivity.
                val activity = getActivity(myContext)
                val intent = Intent(activity, DetailActivity::class.java)
                (activity as MainActivity).startActivity(intent)
            }
        }

        /**
         * Same walk as above; a non-Activity chain ends in IllegalStateException.
         */
        private fun getActivity(context: Context): Activity {
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            error("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList.size
        }
    }
    /**
     * Adapter for the pelaksanaan grid. It matches MyAdapter2, but uses item_row_pelaksana and
     * also shows the company.
     */
    class MyAdapter3(private val context: Context, private val MyList: List<MyModel3>) :
        RecyclerView.Adapter<MyAdapter3.MyViewHolder>() {
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvJudul: TextView
            var tvDeskripsi: TextView
            var tvKategori: TextView
            var tvJenis: TextView
            var tvPerusahaan: TextView
            var ivGambar: RoundedImageView
            var ivStatus: ImageView
            var layout_main: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvDeskripsi = view.findViewById(R.id.tvDeskripsi)
                tvKategori = view.findViewById(R.id.tvKategori)
                tvJenis = view.findViewById(R.id.tvJenis)
                tvPerusahaan = view.findViewById(R.id.tvPerusahaan)
                ivGambar = view.findViewById(R.id.ivGambar)
                ivStatus = view.findViewById(R.id.ivStatus)
                layout_main = view.findViewById(R.id.layout_main)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_pelaksana, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * As in MyAdapter2, every view is rebound, so the click handler reads current id and jenis
         * values from the TextViews.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val myContext = holder.itemView.context
            val model = MyList[position]
            holder.id.setText(model.id.toString())
            holder.tvJudul.setText(model.judul)
            holder.tvDeskripsi.setText(model.deskripsi)
            holder.tvPerusahaan.setText(model.perusahaan)
            holder.tvKategori.setText(model.kategori)
            holder.tvJenis.setText(model.jenis.toString())

            // Only status 1 shows ic_verified; any other value shows ic_unverified.
            if (model.status==1) {
                holder.ivStatus.setImageDrawable(
                    ContextCompat.getDrawable(myContext, R.drawable.ic_verified))
            } else {
                holder.ivStatus.setImageDrawable(
                    ContextCompat.getDrawable(myContext, R.drawable.ic_unverified))
            }

            if (model.gambar != "") {
                Picasso.with(myContext).load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            // Writes the same three keys as the pendanaan rows, with origin "1", before opening
            // DetailActivity through MainActivity.
            holder.layout_main.setOnClickListener {
                val animation = AlphaAnimation(5f, 0.1f)
                it.startAnimation(animation)
                val settings = myContext.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI,
                    Context.MODE_PRIVATE)
                val editor = settings.edit()
                editor.putString(Api.KEY_TRANSAKSI_PROYEK_ID, holder.id.text.toString())
                editor.putString(Api.KEY_TRANSAKSI_JENIS, holder.tvJenis.text.toString())
                editor.putString(Api.KEY_FORM_ASAL, "1")
                editor.commit()
                val activity = getActivity(myContext)
                val intent = Intent(activity, DetailActivity::class.java)
                (activity as MainActivity).startActivity(intent)
            }
        }

        private fun getActivity(context: Context): Activity {
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            error("Non Activity based context")
        }


        override fun getItemCount(): Int {
            return MyList.size
        }
    }
    /**
     * Adapter for the horizontal iklan strip. Each row shows only an id and an image, and no click
     * handler is set.
     */
    class MyAdapter4(private val context: Context, private val MyList: List<MyModel4>) :
        RecyclerView.Adapter<MyAdapter4.MyViewHolder>() {
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var ivGambar: RoundedImageView

            init {
                id = view.findViewById(R.id.id)
                ivGambar = view.findViewById(R.id.ivGambar)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_iklan, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * Binds the id text, then applies the same image rule as the other lists.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val myContext = holder.itemView.context
            val model = MyList[position]
            holder.id.setText(model.id.toString())

            if (model.gambar != "") {
                Picasso.with(myContext).load(Api.URL_ASSET_FOLDER + model.gambar)
                    .error(R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }
        }

        private fun getActivity(context: Context): Activity {
            var context: Context? = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            throw IllegalStateException("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList.size
        }
    }
    /**
     * Data holders, one per list. MyModel2 and MyModel3 have the same fields and are kept apart
     * only by the list they feed.
     */
    class MyModel(var id: Int, var judul: String, var perusahaan: String, var gambar: String)
    class MyModel2(var id: Int, var judul: String, var deskripsi: String, var status: Int, var perusahaan: String, var kategori: String, var gambar: String, var jenis: Int)
    class MyModel3(var id: Int, var judul: String, var deskripsi: String, var status: Int, var perusahaan: String, var kategori: String, var gambar: String, var jenis: Int)
    class MyModel4(var id: Int, var gambar: String)
    /**
     * Multiplies dp by the display density and rounds to the nearest pixel, for example 1 dp at
     * density 2.75 gives 2.75, which rounds to 3.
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
     * Spreads a fixed spacing across the columns of a grid of spanCount columns, so that every gap
     * between cells, and with includeEdge every outer edge, is about spacing pixels wide.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            // The adapter position decides both the column and whether the item sits in the first
            // row.
            val position =
                parent.getChildAdapterPosition(view) // item position
            // Column index from 0 to spanCount - 1; for example, position 5 with span 2 gives
            // column 1.
            val column = position % spanCount
            // item column
            if (includeEdge) {
                // With spacing 3 and span 2, column 0 gets left 3 and right 3/2 = 1 (integer
                // division), and column 1 gets left 3 - 1 = 2 and right 3. The inner gap is 1 + 2
                // = 3, matching the outer edges.
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only items in the first row get top spacing. Every item gets bottom spacing, so
                // each gap between rows is exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // With spacing 3 and span 2, column 0 gets left 0 and right 3 - 1 = 2, and column
                // 1 gets left 1 and right 0. The outer edges stay flush and the inner gap is 3.
                outRect.left =
                    column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                // Rows after the first get top spacing, so rows are separated while the top edge
                // stays flush.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }
    /**
     * Fragment-wide helpers, reached through the class rather than an instance.
     */
    companion object {
        private val TAG = HomeFragment::class.java.simpleName
        /**
         * Returns a new fragment whose arguments are set to an empty Bundle.
         */
        fun newInstance(param1: String, param2: String): HomeFragment {
            val fragment = HomeFragment()
            val args =
                Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Read again on every access, from Resources.getSystem(), so it gives the system display
         * height in pixels, not one scaled by any app configuration.
         */
        val screenHeight: Int
            get() {
                val metrics = Resources.getSystem().displayMetrics
                return metrics.heightPixels
            }
    }
}
