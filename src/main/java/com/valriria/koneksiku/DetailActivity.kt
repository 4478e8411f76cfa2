/*
 * Shows a project's detail screen: it reads a project id and a type code from the transaction
 * preferences file, encrypts the query, and fetches the project JSON with Volley. The response's
 * "results" array fills a horizontal strip of images through MyAdapter, and its "detail" array
 * fills the text views and the logo. The same preferences file decides where the navigation
 * buttons lead and which pair of field labels is shown. The activity and the adapter share one
 * list: data() clears it and later adds to it, so onCreate must create MyList, mAdapter and
 * recyclerView before calling data(), which dereferences them with !!.
 */
package com.valriria.koneksiku

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.material.tabs.TabLayout
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.home.DetailAdapter
import com.valriria.koneksiku.module.home.HeightWrappingViewPager
import com.valriria.koneksiku.module.home.pelaksanaan.PelaksanaActivity
import com.valriria.koneksiku.module.home.pendanaan.PendanaanActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

class DetailActivity : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    /**
     * The adapter holds this same list object, so adding to it and then calling
     * notifyDataSetChanged shows the new rows without building a new adapter.
     */
    private var MyList: MutableList<MyModel>? = null
    private var mAdapter: MyAdapter? = null
    private var settings: SharedPreferences? = null
    var mViewPager: HeightWrappingViewPager? = null
    /**
     * One animation is shared by every button and started on whichever view was tapped, as press
     * feedback.
     */
    internal val buttonClick = AlphaAnimation(5F, 0.1F)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        val tvJudul = findViewById<TextView>(R.id.tvJudul)
        tvJudul.text = "DETAL PROYEK"

        // Picks the next screen from KEY_TRANSAKSI_JENIS: "1" opens PelaksanaActivity, and any
        // other value, including the empty default, opens PendanaanActivity.
        val readMore = findViewById<RelativeLayout>(R.id.layout_next)
        readMore.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                view.startAnimation(buttonClick)
                // Preferences are read again on each tap, so the value stored at that moment is
                // used rather than the one seen at creation.
                settings = getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val jenis = settings!!.getString(Api.KEY_TRANSAKSI_JENIS,"")
                if (jenis.equals("1",false)) {
                    val intent = Intent(this@DetailActivity, PelaksanaActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@DetailActivity, PendanaanActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        // Back routing reads KEY_FORM_ASAL: "1" starts MainActivity, anything else starts
        // ListActivity; this activity is not finished first.
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                view.startAnimation(buttonClick)
                settings = getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val formAsal = settings!!.getString(Api.KEY_FORM_ASAL,"")
                if (formAsal.equals("1",false)) {
                    val intent = Intent(this@DetailActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@DetailActivity, ListActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        // Repeats the back icon's routing, so a change to one should be made in both.
        val tvKembali = findViewById<TextView>(R.id.tvKembali)
        tvKembali.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                view.startAnimation(buttonClick)
                settings = getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val formAsal = settings!!.getString(Api.KEY_FORM_ASAL,"")
                if (formAsal.equals("1",false)) {
                    val intent = Intent(this@DetailActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@DetailActivity, ListActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        // This handler only plays the press animation and starts no other action.
        val button = findViewById<TextView>(R.id.tvLaporkan)
        button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                view.startAnimation(buttonClick)
            }
        })

        recyclerView = findViewById(R.id.recyclerView)

        // Must run before data(), which clears and fills this list and reattaches this adapter.
        MyList = ArrayList()
        mAdapter = MyAdapter(this,MyList!!)

        // Horizontal orientation makes the image strip scroll sideways; nested scrolling is
        // switched off for it below.
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        recyclerView!!.isNestedScrollingEnabled = false

        /** Mencetak Gambar**/
        data(this)

        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter is set
        // before the tabs are bound.
        mViewPager = findViewById(R.id.viewpager_main)
        mViewPager!!.adapter = DetailAdapter(supportFragmentManager)
        mViewPager!!.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tabLayout = findViewById<TabLayout>(R.id.tabs_main)

        tabLayout.setupWithViewPager(mViewPager)

    }

    /**
     * gambar is a path appended to Api.URL_ASSET_FOLDER; nomor is the 1-based position and total
     * the item count, so the third of five images has nomor 3 and total 5.
     */
    class MyModel(var id : Int, var gambar : String, var nomor : Int, var total : Int)

    /**
     * Binds each MyModel to an item_row_gambar row, reading straight from the list it was given.
     */
    class MyAdapter(private val context: Context,
                    private val MyList: List<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * The view lookups run once per inflated row, not on every bind.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView
            var tvNomor : TextView
            var ivGambar : RoundedImageView
            var layout_main : RelativeLayout

            init {
                this.id = view.findViewById(R.id.id)
                this.tvNomor = view.findViewById(R.id.tvNomor)
                this.ivGambar = view.findViewById(R.id.ivGambar)
                this.layout_main = view.findViewById(R.id.layout_main)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_gambar, parent, false)

            return MyViewHolder(itemView)
        }

        /**
         * Rows are recycled, so an empty gambar cancels any pending Picasso load and clears the
         * drawable; otherwise the row could keep the previous item's image or get a late load. For
         * nomor 2 and total 4 the caption reads "2 Photos / 4 Photos".
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = MyList[position]
            val mContext = holder.itemView.context
            holder!!.id.text = model!!.id.toString()
            holder!!.tvNomor.text = model!!.nomor.toString() + " Photos"  + " / " + model!!.total.toString() + " Photos"
            if (!model.gambar.equals("")) {
                Picasso.with(mContext).load(Api.URL_ASSET_FOLDER+ model.gambar).error(R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                Picasso.with(mContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }
        }

        /**
         * Unwraps ContextWrapper layers recursively until it finds an Activity, and throws
         * IllegalStateException if the chain ends without one.
         */
        private fun getActivity(context: Context): Activity {
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }
            throw IllegalStateException("Non Activity based context")
        }

        override fun getItemCount(): Int {
            return MyList!!.size
        }
    }

    /**
     * Only starts an asynchronous request; the list stays empty until the response arrives.
     */
    fun data(c: Context) {
        /** Request Data Builder**/
        MyList!!.clear()
        recyclerView!!.adapter = mAdapter

        settings = c.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val proyekId = settings!!.getString(Api.KEY_TRANSAKSI_PROYEK_ID,"")
        val jenis = settings!!.getString(Api.KEY_TRANSAKSI_JENIS,"")
        // With no stored project id, the plaintext is just "id=".
        val enkripsiData = "id=" + proyekId
        val enkripsi = AESCrypt.encrypt(Api.KEY_EIS, enkripsiData)

        val requestQueue = Api.requestQueue(c)

        // The ciphertext is URL-encoded as UTF-8, passed through Api.toHexString, and appended
        // after "data=" in the GET URL.
        var requestStringURL = Api.URL_GET_PROYEK +"data=" + Api.toHexString(URLEncoder.encode(enkripsi, "utf-8"))
        val jsonObjReq: JsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, requestStringURL, null,

            Response.Listener<JSONObject> { response ->

                try {
                    // For each object in "results", the index sets the position: with 4 entries,
                    // indexes 0 to 3 become nomor 1 to 4, each with total 4. A missing "id" or
                    // "gambar" key throws JSONException, which skips the rest of the handler, this
                    // notification and the detail fields included.
                    val jsonarray = response.getJSONArray("results")
                    for (i in 0 until jsonarray.length()) {
                        val jsonobject = jsonarray.getJSONObject(i)
                        val model = MyModel(jsonobject.getInt("id"), jsonobject.getString("gambar"), i+1, jsonarray.length())
                        MyList!!.add(model)
                    }

                    mAdapter!!.notifyDataSetChanged()

                    // Each entry in "detail" writes into the same views, so when there are several
                    // entries the last one's values are shown.
                    val detailarray = response!!.getJSONArray("detail")
                       for (i in 0 until detailarray.length()) {
                          val f = detailarray.getJSONObject(i)

                          findViewById<TextView>(R.id.tvJudulProyek).text = f.getString("judul")
                          findViewById<TextView>(R.id.tvKebutuhan).text = f.getString("kebutuhan")
                          findViewById<TextView>(R.id.tvPeruntukan).text = f.getString("peruntukan")
                          findViewById<TextView>(R.id.tvNamaPerusahaan).text = f.getString("perusahaan")
                          findViewById<TextView>(R.id.tvBidang).text = f.getString("bidang")
                          findViewById<TextView>(R.id.tvJenis).text = f.getString("jenis")
                          findViewById<TextView>(R.id.tvGrade).text = f.getString("grade")

                          val foto = f.getString("logo")
                          // An empty logo path leaves the image view as the layout defines it.
                          if (!foto.equals("")) {
                              Picasso.with(c).load(Api.URL_ASSET_FOLDER + foto).error(R.drawable.no_pic_image).into(findViewById<CircularImageView>(R.id.foto))
                          }

                      }

                    // jenis was read when data() started, not when the response arrives; "1"
                    // selects the first label pair and any other value the second.
                    if (jenis.equals("1",false)) {
                        findViewById<TextView>(R.id.tvLabelKebutuhanDana).text = "Total Kebutuhan Dana"
                        findViewById<TextView>(R.id.tvLabelPeruntukanDana).text = "Peruntukan Dana"
                    } else {
                        findViewById<TextView>(R.id.tvLabelKebutuhanDana).text = "Nilai Project"
                        findViewById<TextView>(R.id.tvLabelPeruntukanDana).text = "Skema Pembayaran"
                    }

                } catch (e: JSONException) {
                    // JSON error
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                VolleyLog.d("cxxv", "Error: " + error.message)
            }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                // Builds HTTP Basic credentials as user and password joined by a colon; NO_WRAP
                // keeps Base64 from adding line breaks, which would break the header value.
                val credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val auth = credentials.toByteArray()
                val authHeader = Base64.encodeToString(auth, Base64.NO_WRAP)

                val headers = HashMap<String,String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded")
                headers.put("Authorization", "Basic " + authHeader)
                headers.put("apikey", Api.KEY_APIKEY)
                return headers
            }
        }
        // Volley's arguments here are a 500000 ms initial timeout, one retry and a backoff
        // multiplier of 1.0.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(500000, 1, 1.0f)
        // Adding the request to the queue sends it; Volley delivers the listeners on the main
        // thread, which is why they can update views directly, and errors are only logged, leaving
        // the screen unchanged.
        requestQueue.add(jsonObjReq)
    }
}
