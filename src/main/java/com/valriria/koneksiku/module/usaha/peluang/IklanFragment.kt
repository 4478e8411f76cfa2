/*
 * Shows the signed-in user's posted business ads as a list, with totals, and opens a detail screen
 * when a row is tapped. onCreateView binds the views and creates MyList, then hands that same list
 * to MyAdapter. It then starts two GET requests keyed by the stored email, encrypted and encoded.
 * data() refills MyList and the totals views from the response and tells the adapter to redraw.
 * status() stores the member's vendor value in iStatusVendorPremium. Both request methods
 * dereference views and MyList with !!, so they must run only after onCreateView has set them.
 */
package com.valriria.koneksiku.module.usaha.peluang

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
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
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.usaha.DetailUsahaActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment whose fields stay null until onCreateView runs; both request callbacks write into these
 * fields when responses arrive.
 */
class IklanFragment : Fragment() {

    /**
     * The same list object is passed to MyAdapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    private var MyList: MutableList<MyModel>? = null
    var recyclerView: RecyclerView? = null
    var layout_tidak_ada_data: LinearLayout? = null
    var layout_tambah_pengajuan: RelativeLayout? = null
    var tvIklanHistory: TextView? = null
    var tvJmlUsahaTayang: TextView? = null
    var tvJmlPeminat: TextView? = null
    private var mAdapter: MyAdapter? = null

    /**
     * Set from the "vendor" field of the status response; it keeps 0 until a response with results
     * arrives.
     */
    var iStatusVendorPremium = 0
    var iTotPengajuan = 0
    var iTotUsahaTayang = 0

    var activityObj: Activity? = null
    private var settings: SharedPreferences? = null
    var myContext: FragmentActivity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept for later use; the fragment is already attached when onCreate runs, so activity is
        // non-null here.
        activityObj = activity
    }

    /**
     * One animation object is shared by every click on the history link.
     */
    internal val buttonClick = AlphaAnimation(5f, 0.1f)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_peluang, container, false)
        tvIklanHistory = view.findViewById(R.id.tvIklanHistory)
        // This assignment replaces all other paint flags on the view with just the underline flag.
        tvIklanHistory!!.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        tvJmlUsahaTayang = view.findViewById(R.id.tvJmlUsahaTayang)
        tvJmlPeminat = view.findViewById(R.id.tvJmlPeminat)

        layout_tambah_pengajuan = view.findViewById(R.id.layout_tambah_pengajuan)
        layout_tidak_ada_data = view.findViewById(R.id.layout_tidak_ada_data)
        recyclerView = view.findViewById(R.id.recyclerView)
        MyList = ArrayList<MyModel>()

        // Built before the layout manager and decoration are set, so the RecyclerView has an
        // adapter before the first data() call.
        mAdapter = MyAdapter(view.context, this.MyList!!)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        // Spacing is 1 dp converted to whole pixels, with 1 column, as the list has.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        // With nested scrolling off, the list does not pass its scroll along to a scrolling
        // parent.
        recyclerView!!.isNestedScrollingEnabled = false


        layout_tambah_pengajuan!!.setOnClickListener(TambahPengajuanClickListener(this, view))

        tvIklanHistory!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)


                // commit() writes synchronously, so KEY_RIWAYAT_DARI is stored as 2 before the
                // fragment swap below.
                val settings = view.context.getSharedPreferences(Api.PARAM_DATA_RIWAYAT, Context.MODE_PRIVATE)
                val editor = settings.edit()
                editor.putInt(Api.KEY_RIWAYAT_DARI, 2)
                editor.commit()

                // The cast below needs the view's context to be a PeluangActivity; any other host
                // throws ClassCastException.
                val objFragment: Fragment = HistoryFragment()
                (view.context as PeluangActivity).loadFragment(objFragment)
            }

        })



        // A View.OnKeyListener gets key events only while its view has focus, so the root view is
        // made focusable and focused first.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(object : View.OnKeyListener{
             override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                 // Only the down event of the back key is consumed; every other key and action
                 // returns false and is handled as usual.
                 if (event?.action== KeyEvent.ACTION_DOWN){
                     when(keyCode){
                         KeyEvent.KEYCODE_BACK->{
                             return  true
                         }
                     }
                 }

                 return false
             }

         })

        // The two requests run independently, and their responses can arrive in either order.
        data(view.context)
        // The two requests run independently, so iStatusVendorPremium may be set before or after
        // the list fills.
        status(view.context)

        return view
    }

    /**
     * Posts the stored email as the form field "email" to URL_PELUANG and reports the result with
     * a toast.
     */
    fun tambah(c: Context) {

        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // getString falls back to "" when no email is stored, so the !! in getParams only fails if
        // a null was stored.
        val strEmail = settings!!.getString(Api.KEY_EMAIL, "")
        val strReqTambah: StringRequest = object : StringRequest(Request.Method.POST,
            Api.URL_PELUANG,
            Response.Listener { response -> //membuat variable untuk tampung response
                try {
                    // The parsed object is not read; parsing only decides success, since a
                    // non-JSON body throws and skips the success toast.
                    val jsonObj = JSONObject(response)
                    Toast.makeText(c, "Data Berhasil di tambahkan", Toast.LENGTH_LONG).show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(c, "Simpan Gagal", Toast.LENGTH_LONG).show()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["email"] = strEmail!!
                return params
            }
        }
        val requestQueue = Api.requestQueue(c)
        requestQueue.add(strReqTambah)
    }

    /**
     * Request parameter is built in steps: "email=<stored email>" is encrypted with Api.KEY_EIS,
     * URL-encoded as UTF-8, passed through Api.toHexString, and appended after "data=".
     */
    fun data(c: Context){
        val settings = c.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val strEmail = "email=" + settings!!.getString(Api.KEY_EMAIL, "")
        val encryptedEmail: String = AESCrypt.encrypt(Api.KEY_EIS, strEmail)

        // Clearing empties the adapter's list too, because both hold the same object.
        MyList!!.clear()
        // clear() sends no change notice, so setting the adapter again makes the list redraw from
        // the now-empty list.
        recyclerView!!.adapter = mAdapter

        val queue = Api.requestQueue(c)
        val request = object : JsonObjectRequest(
            Request.Method.GET, Api.URL_GET_PELUANG + "data=" + Api.toHexString(
                URLEncoder.encode(encryptedEmail, "utf-8"))
            , null, Response.Listener { response ->
                try {

                    //Parsing json array response
                    //loop through each json object

                    val responseArray = response.getJSONArray("results");
                    // Both arrays are read before any view changes, so a response without "total"
                    // throws here and leaves the cleared list and the old visibility in place.
                    val myTotal = response.getJSONArray("total");

                    // show the list, or the empty-data layout when there is nothing
                    if (responseArray.length() > 0) {
                        layout_tidak_ada_data!!.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                    } else {
                        layout_tidak_ada_data!!.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.GONE
                    }


                    // Each result needs every key read below; a missing key or a wrong type throws
                    // JSONException, which ends the loop and skips the notify and totals steps.
                    for (i in 0 until responseArray.length()) {
                        val objectResponse = responseArray.getJSONObject(i)

                        val myModel = MyModel(
                            objectResponse.getInt("id"),
                            objectResponse.getString("judul"),
                            objectResponse.getString("profit"),
                            objectResponse.getInt("pemohon"),
                            objectResponse.getString("expire"),
                            objectResponse.getString("gambar"),
                            objectResponse.getString("kodtran")
                        )

                        MyList!!.add(myModel)

                    }

                    // A single full refresh after the loop, because rows were added straight to
                    // the shared list.
                    mAdapter!!.notifyDataSetChanged()


                    // Each entry overwrites the same two views, so with several entries the last
                    // one's tot_tayang and tot_peminat are shown.
                    for(k in 0 until myTotal.length()) {
                        val objectTotal = myTotal.getJSONObject(k)
                        tvJmlUsahaTayang!!.setText(objectTotal.getInt("tot_tayang").toString())
                        tvJmlPeminat!!.setText(objectTotal.getInt("tot_peminat").toString())
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, DataErrorListener) {

            //mengirim header
            override fun getHeaders(): MutableMap<String, String> {
                // Builds a Basic auth value from "user:pass".
                val auth: String = "${Api.AUTH_USER}:${Api.AUTH_PASS}"
                val data: ByteArray = auth.toByteArray()
                // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up
                // inside the header value.
                val base64: String = Base64.encodeToString(data, Base64.NO_WRAP)
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $base64"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.0.
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        queue.add(request)
    }

    fun status(c: Context){
        // requireActivity() throws IllegalStateException if the fragment is no longer attached.
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val strEmail = "email=" + settings!!.getString(Api.KEY_EMAIL, "")
        val encryptedEmail: String = AESCrypt.encrypt(Api.KEY_EIS, strEmail)

        Log.d("sdfsdfsd", "fdfd:"+ Api.toHexString(URLEncoder.encode(encryptedEmail, "utf-8")));

        val queue = Api.requestQueue(c)
        val request = object : JsonObjectRequest(
            Request.Method.GET, Api.URL_GET_STATUS_MEMBER + "data=" + Api.toHexString(URLEncoder.encode(encryptedEmail, "utf-8"))
            , null, Response.Listener { response ->
                Log.d("sdfsdfsd", "fdfd:"+ response);
                try {

                    //Parsing json array response
                    //loop through each json object

                    val responseArray = response.getJSONArray("results")

                    // Each result overwrites the field, so the last result's "vendor" value wins,
                    // and an empty array leaves the old value.
                    for(k in 0 until responseArray.length()) {
                        val objectResponse = responseArray.getJSONObject(k)
                        iStatusVendorPremium = objectResponse.getInt("vendor")
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, StatusErrorListener) {

            //mengirim header
            override fun getHeaders(): MutableMap<String, String> {
                val auth: String = "${Api.AUTH_USER}:${Api.AUTH_PASS}"
                val data: ByteArray = auth.toByteArray()
                val base64: String = Base64.encodeToString(data, Base64.NO_WRAP)
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $base64"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        queue.add(request)

    }


        /**
         * Sets offsets so items in a spanCount-column layout get even gaps. With includeEdge, the
         * outer edges get a gap too. Integer division is used throughout, so with spanCount 3 and
         * spacing 10, column 1 gets left 10 - 10/3 = 7 and right 20/3 = 6.
         */
        class GridSpacingItemDecoration(
            private val spanCount: Int,
            private val spacing: Int,
            private val includeEdge: Boolean
        ) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view) // item position
                val column = position % spanCount // item column
                // With spanCount 1, as this screen uses, column is always 0, so left and right
                // both equal spacing, top is set only for position 0, and every item gets a bottom
                // gap.
                if (includeEdge) {
                    outRect.left =
                        spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                    if (position < spanCount) { // top edge
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing // item bottom
                } else {
                    outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                    outRect.right =
                        spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f / spanCount) * spacing)
                    if (position >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            }
        }


    /**
     * Converting dp to pixel
     */
    private fun dpToPx(dp: Int): Int {
        // applyDimension multiplies dp by the display density, and Math.round then gives whole
        // pixels; 1 dp at density 2.75 gives 2.75, which rounds to 3.
        val r: Resources = getResources()
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics
            )
        )
    }

    /**
     * Draws each MyModel into an item_row_peluang row. It reads the list it was given without
     * copying it, so it shows whatever the fragment last put into that list once notified.
     */
    class MyAdapter(private val context: Context, private var MyList: List<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var id: TextView = view.findViewById(R.id.id)
            var tvJudul: TextView = view.findViewById(R.id.tvJudul)
            var tvStatus: TextView = view.findViewById(R.id.tvStatus)
            var kodtran: TextView = view.findViewById(R.id.kodtran)
            var tvEstimasi: TextView = view.findViewById(R.id.tvEstimasi)
            var tvPemohon: TextView = view.findViewById(R.id.tvPemohon)
            var tvExpire: TextView = view.findViewById(R.id.tvExpire)
            var ivGambar: RoundedImageView = view.findViewById(R.id.ivGambar)
            var layout_main: RelativeLayout = view.findViewById(R.id.layout_main)
            var layout_gambar: RelativeLayout = view.findViewById(R.id.layout_gambar)


        }

        fun getScreenWidth(): Int {
            // Uses the system display metrics rather than this context's resources.
            return Resources.getSystem().displayMetrics.widthPixels
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_peluang, parent, false)
            return MyViewHolder(itemView)
        }


        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The !! has no effect here, because the list parameter is non-null.
            val myModel = MyList!![position]


            val c: Context = holder.itemView.context


            holder.id.setText(myModel.id.toString())
            holder.tvJudul.setText(myModel.judul)
            holder.tvEstimasi.setText("Estimasi Profit : "+myModel.profit)
            holder.tvPemohon.setText(myModel.pemohon.toString()+" Pemohon")
            holder.tvExpire.setText("Iklan Exp :  "+myModel.expire)
            holder.kodtran.setText(myModel.kodtran)


            // An empty name skips loading and clears the image. When a load fails, no_pic_image is
            // shown instead.
            if (!myModel.gambar.equals("")) {
                Picasso.with(c).load(Api.URL_ASSET_FOLDER + myModel.gambar).error(
                    R.drawable.no_pic_image).into(holder.ivGambar)
            } else {
                // Recycled holders may still have a load running from an earlier row; cancelling
                // it stops that image from landing in this row.
                Picasso.with(c).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }


            holder.layout_main.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {

                    val buttonClick: AlphaAnimation = AlphaAnimation(5F, 0.1F)
                    view!!.startAnimation(buttonClick)

                    // Walks the context wrappers up to the hosting Activity, because the item
                    // view's context may be a wrapper around it.
                    val activity: Activity = getActivity(c)


                    val settings = activity.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                    val editor = settings!!.edit()
                    // Reads kodtran from the bound TextView, so it is the code of the row as it is
                    // currently bound, not the row first bound to this holder.
                    editor.putString(Api.KEY_KODTRAN, holder.kodtran.getText().toString())
                    // Saved synchronously so the value is already stored when DetailUsahaActivity
                    // is started just after.
                    editor.commit()


                    val intent = Intent(activity, DetailUsahaActivity::class.java)

                    (activity as PeluangActivity).startActivity(intent)
                }

            })
        }

        override fun getItemCount(): Int {
            return MyList.size
        }



        //get Activity from context
        private fun getActivity(context: Context): Activity {
            // Unwraps recursively; for example, a ContextThemeWrapper around an Activity yields
            // that Activity on the second call. A chain that ends in a context that is neither an
            // Activity nor a wrapper throws.
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                return getActivity(context.baseContext)
            }

            throw IllegalStateException("Non Activity based context")
        }
    }

    /**
     * Holds one ad row. The constructor values are copied into nullable mutable properties in
     * init, and any of them may be null.
     */
    class MyModel(id: Int?, judul: String?, profit: String?, pemohon: Int?, expire: String?,  gambar: String?, kodtran: String?) {
        var id: Int? = null
        var judul: String? = null
        var profit: String? = null
        var pemohon: Int? = null
        var expire: String? = null
        var gambar: String? = null
        var kodtran: String? = null
        init {
            this.id = id
            this.judul = judul
            this.profit = profit
            this.pemohon = pemohon
            this.expire = expire
            this.gambar = gambar
            this.kodtran = kodtran
        }
    }


    companion object {
        private val TAG = IklanFragment::class.java.getSimpleName()

        /**
         * Returns a fragment whose arguments bundle is empty; param1 and param2 are not put into
         * it.
         */
        fun newInstance(param1: String, param2: String): IklanFragment {
            val fragment = IklanFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Computed on each read from the system display metrics, in pixels.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels
    }

}
