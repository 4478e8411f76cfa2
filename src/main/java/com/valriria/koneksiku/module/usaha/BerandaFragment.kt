/*
 * Shows a home-screen fragment with four menu tiles, a premium banner and a vertical list of
 * listings fetched from the server. onCreateView binds the views and wires the click targets to
 * activities or toasts. It then sets up the RecyclerView with MyAdapter over the shared MyList,
 * and only after that calls data() and subrek(), because both touch those lateinit fields. Both
 * requests encrypt "email=" plus the stored email with AESCrypt and send it through Volley with
 * Basic auth and apikey headers. Tapping a row that has not expired saves its kodtran in shared
 * preferences and opens DetailUsahaActivity.
 */
package com.valriria.koneksiku.module.usaha

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.usaha.kerjasama.KerjasamaActivity
import com.valriria.koneksiku.module.usaha.peluang.PeluangActivity
import com.valriria.koneksiku.module.usaha.premium.CustomProgressDialog
import com.valriria.koneksiku.module.usaha.premium.ModuleActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

public class BerandaFragment() : Fragment() {

    private lateinit var settings: SharedPreferences

    lateinit var layout_mn_1 : RelativeLayout
    lateinit var layout_mn_2 : RelativeLayout
    lateinit var layout_mn_3 : RelativeLayout
    lateinit var layout_mn_4 : RelativeLayout

    lateinit var layout_tidak_ada_data : LinearLayout
    lateinit var ivPremium : ImageView
    /**
     * One animation instance is shared by all five click targets in onCreateView: the four menu
     * tiles and ivPremium.
     */
    internal val buttonClick = AlphaAnimation(5F, .1F)

    /** variabel Recycler view  ***/
    /***************************************************************/
    lateinit  var recyclerView: RecyclerView
    /**
     * Holds the same MyList instance as MyList below, so data() only has to fill that list and
     * call notifyDataSetChanged.
     */
    private lateinit  var mAdapter: MyAdapter
    private lateinit  var MyList: MutableList<MyModel>

    private val progressDialog = CustomProgressDialog()
    var activityObj: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    companion object {

        private val TAG = BerandaFragment::class.java.simpleName
        /**
         * Returns a fragment with an empty arguments Bundle; param1 and param2 are not stored.
         */
        fun newInstance(param1: String, param2: String): BerandaFragment {
            val fragment = BerandaFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Reads the system display metrics, so it needs no attached context and can be called from
         * the companion.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }


    }

    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_beranda, container, false)

        layout_mn_1 = view.findViewById(R.id.layout_mn_1)
        layout_mn_2 = view.findViewById(R.id.layout_mn_2)
        layout_mn_3 = view.findViewById(R.id.layout_mn_3)
        layout_mn_4 = view.findViewById(R.id.layout_mn_4)

        ivPremium = view.findViewById(R.id.ivPremium)
        recyclerView = view.findViewById(R.id.recyclerView)
        layout_tidak_ada_data = view.findViewById(R.id.layout_tidak_ada_data)


        // Sizes the banner height to 35% of the display width, e.g. 1080 px wide gives (1080 *
        // 0.35).toInt() = 378 px; this runs before the first layout pass, so no extra layout
        // request is made here.
        val params = ivPremium.getLayoutParams()
        params.height = (getScreenWidth() * 0.35).toInt()

        layout_mn_1.setOnClickListener() {
            it.startAnimation(buttonClick)
            val intent = Intent(view.context, KerjasamaActivity::class.java)
                startActivity(intent)
        }

        layout_mn_2.setOnClickListener() {
            it.startAnimation(buttonClick)
            val intent = Intent(view.context, PeluangActivity::class.java)
            startActivity(intent)
        }

        // Tiles 3 and 4 only play the animation and show a toast; they open no screen.
        layout_mn_3.setOnClickListener() {
            it.startAnimation(buttonClick)
            Toast.makeText(view.context,"Sorry, Maintenence",Toast.LENGTH_LONG).show()
        }

        layout_mn_4.setOnClickListener() {
            it.startAnimation(buttonClick)
            Toast.makeText(view.context,"Sorry, Maintenence",Toast.LENGTH_LONG).show()
        }

        ivPremium.setOnClickListener() {
            it.startAnimation(buttonClick)
            val intent = Intent(view.context,ModuleActivity::class.java)
            startActivity(intent)
        }

        FirebaseInstanceId.getInstance().token

        /** Recycler view  ***/
        /***************************************************************/
        recyclerView = view.findViewById(R.id.recyclerView)
        MyList = ArrayList()
        mAdapter = MyAdapter(view.context, MyList)
        val mLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)

        recyclerView.setLayoutManager(mLayoutManager)
        // With one span and includeEdge true, every row gets 1 dp on the left, right and bottom,
        // and only the first row gets 1 dp on top.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setAdapter(mAdapter)
        recyclerView.setNestedScrollingEnabled(false)

        // Both requests must start after MyList, mAdapter and recyclerView are assigned above,
        // because their code and listeners use those lateinit fields.
        data(view.context)
        subrek(view.context)

        // The view is focused so it can receive key events; the listener returns false for every
        // key, so none are consumed and back presses reach the activity.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(View.OnKeyListener { _, _, _ -> false })

        return view
    }


    /**
     * All fields are nullable, but data() fills every one from getInt or getString, which throw
     * rather than return null when a key is missing.
     */
    class MyModel(var id: Int?,var judul: String?, var profit: String?, var pemohon: Int?, var expire: String?, var gambar: String?, var kodtran: String?)

    /**
     * Binds each MyModel to an item_row_peluang row; the list is read by position and never
     * changed here, so callers must call a notify method after changing it.
     */
    class MyAdapter(private val context: Context, private var MyList: List<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var id : TextView
            lateinit var tvJudul : TextView
            lateinit var tvStatus: TextView
            lateinit var kodtran: TextView
            lateinit var tvEstimasi: TextView
            lateinit var tvPemohon: TextView
            lateinit var tvExpire: TextView
            lateinit var ivGambar: RoundedImageView
            lateinit var layout_main: RelativeLayout
            lateinit var layout_gambar: RelativeLayout
            lateinit var layout_blur: RelativeLayout

            init {
                id = view.findViewById(R.id.id)
                tvJudul = view.findViewById(R.id.tvJudul)
                tvStatus = view.findViewById(R.id.tvStatus)
                kodtran =  view.findViewById(R.id.kodtran)
                tvEstimasi = view.findViewById(R.id.tvEstimasi)
                tvPemohon = view.findViewById(R.id.tvPemohon)
                tvExpire = view.findViewById(R.id.tvExpire)
                ivGambar = view.findViewById(R.id.ivGambar)
                layout_main = view.findViewById(R.id.layout_main)
                layout_gambar = view.findViewById(R.id.layout_gambar)
                layout_blur = view.findViewById(R.id.layout_blur)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_peluang, parent, false)
            return MyViewHolder(itemView)
        }

        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }


        /**
         * Each text view is filled on every bind, so a recycled holder never keeps text from an
         * earlier row.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model   = MyList.get(position)
            val myContext = holder.itemView.context


            holder.id.setText(model.id.toString())
            holder.tvJudul.setText(model.judul)
            holder.tvEstimasi.setText("Estimasi Profit : " + model.profit)
            holder.tvPemohon.setText(model.pemohon.toString() + " Pemohon")
            holder.tvExpire.setText("Iklan Exp :  " + model.expire)
            holder.kodtran.setText(model.kodtran)

            // The non-null assertion holds for rows built by data(); the "Telah" check below
            // decides whether the blur overlay covers the row.
            val status = model.expire!!

            if (status.contains("Telah")){
                holder.layout_blur.visibility = View.VISIBLE
            }else{
                holder.layout_blur.visibility = View.GONE
            }

            // An empty name skips the request and clears the image. Any other value that fails to
            // load shows no_pic_image.
            if (model.gambar != ""){
                Picasso.with(myContext)
                        .load(Api.URL_ASSET_FOLDER+model.gambar)
                        .error(R.drawable.no_pic_image)
                        .into(holder.ivGambar)
            } else {
                // Cancelling matters for recycled holders: a load started for an earlier row could
                // otherwise finish after the image is cleared and show the wrong picture.
                Picasso.with(myContext).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }


            // The handler reads holder.tvExpire and holder.kodtran when the row is clicked, not
            // when it is bound, so it always acts on the row currently shown in this holder.
            holder.layout_main.setOnClickListener {
                val anim = AlphaAnimation(5F, .1F)
                it.startAnimation(anim)

                val activity = getActivity(myContext)

                // tvExpire holds "Iklan Exp :  " followed by expire, so this check matches the
                // same rows that got the blur overlay in the bind step.
                if (holder.tvExpire.getText().toString().contains("Telah") ){
                    Toast.makeText(activity,"Iklan Telah Berakhir",Toast.LENGTH_LONG).show()
                }else{
                    val settings = activity.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                    val editor = settings.edit()
                    editor.putString(Api.KEY_KODTRAN, holder.kodtran.text.toString())
                    // commit writes synchronously, so the kodtran is stored before the next
                    // activity starts.
                    editor.commit()

                    val intent= Intent(activity, DetailUsahaActivity::class.java)
                    (activity as DashboardActivity).startActivity(intent)
                }
            }

        }



        /**
         * Unwraps ContextWrapper layers by recursion until it finds an Activity. The Activity test
         * must come first, because an Activity is itself a ContextWrapper. A context with no
         * Activity underneath ends in IllegalStateException.
         */
        private fun getActivity(context: Context): Activity {
            if (context is Activity)
            {
                return context
            }
            else if (context is ContextWrapper)
            {
                return getActivity(context.getBaseContext())
            }

            throw IllegalStateException("Non Activity based context")
        }


        override fun getItemCount(): Int {
            return MyList.size
        }
    }



    /**
     * Splits spacing across columns so every gap is the same width. With spanCount 3, spacing 9
     * and includeEdge: column 0 gets left 9 and right 3, column 1 gets 6 and 6, column 2 gets 3
     * and 9. Each inner gap is 3+6 or 6+3 = 9, and the outer edges are 9.
     */
    class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean)
    : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view) // item position
            // The column is the position modulo spanCount; with spanCount 1 it is always 0.
            val column = position % spanCount // item column

            // With includeEdge, the top row gets top spacing and every item gets bottom spacing;
            // without it, only rows after the first get top spacing and the outer edges get none.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }


    /**
     * Fetches the premium banner image for the stored email and loads it into ivPremium, falling
     * back to v3_mn_premium on error.
     */
    fun subrek(c : Context) {
        val settings = c.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // If no email is stored the default is "", so the encrypted payload is just "email=".
        val email	= settings.getString(Api.KEY_EMAIL, "")

        val data = "email=" + email
        var encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, data)
        val queue: RequestQueue = Api.requestQueue(c)

        // The ciphertext is URL-encoded with UTF-8 and passed through Api.toHexString before being
        // appended as the data parameter.
        val url = Api.URL_GET_SUBREK + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8") )
        val subrekJsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response ->
                    try {
                        val jsonArray = response.getJSONArray("results")


                        val jmlh = jsonArray.length()
                        // Every result targets the same ivPremium, so each later item replaces the
                        // image requested by an earlier one.
                        for (i in 0 until jmlh) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val gambar = jsonObject.getString("gambar")

                            Log.d("sdfsdfds",  "sdfsf:"+gambar)
                            Picasso.with(c)
                                    .load(Api.URL_ASSET_FOLDER+gambar)
                                    .error(R.drawable.v3_mn_premium)
                                    .into(ivPremium)

                        }
                    } catch (e: JSONException) {
                        // A missing "results" array or "gambar" key stops parsing here, and the
                        // banner keeps whatever it showed before.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { })
        {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                // NO_WRAP keeps the Base64 value on one line, since a line break inside a header
                // value would break the Authorization header.
                val auth = "Basic " + Base64.encodeToString(creds.toByteArray(), Base64.NO_WRAP)

                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = auth
                params["apikey"] = Api.KEY_APIKEY

                return params
            }

        }

        // Volley's arguments are initial timeout in ms, max retries and backoff multiplier, here
        // 0, 1 and 1.0.
        subrekJsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f);
        queue.add(subrekJsonObjectRequest)
    }

    /**
     * Clears the list, requests the listings for the stored email and rebuilds MyList from the
     * "results" array, toggling between the list and the no-data layout.
     */
    fun data(c : Context) {
        val settings = c.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email	= settings.getString(Api.KEY_EMAIL, "")

        val data = "email=" + email
        var encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, data)

        // The list is cleared before the request is sent, so a failed request leaves an empty list
        // and views that were not updated.
        MyList.clear()
        recyclerView.setAdapter(mAdapter)
        val queue: RequestQueue = Api.requestQueue(c)
        var url = Api.URL_GET_PELUANG + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8") )
        val dataJsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response ->
                    try {
                        val jsonArray  = response.getJSONArray("results")
                        val tot		 = jsonArray.length()

                        // An empty results array shows layout_tidak_ada_data and hides the list;
                        // any items show the list instead.
                        if(tot > 0){
                            layout_tidak_ada_data.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        } else {
                            layout_tidak_ada_data.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }




                        val jmlh = jsonArray.length()
                        for (i in 0 until jmlh) {
                            val jsonObject       = jsonArray.getJSONObject(i)
                            // getInt and getString throw JSONException when a key is missing,
                            // which ends the loop at that item and skips notifyDataSetChanged.
                            val id      = jsonObject.getInt("id")
                            val judul   = jsonObject.getString("judul")
                            val profit  = jsonObject.getString("profit")
                            val pemohon  = jsonObject.getInt("pemohon")
                            val expire   = jsonObject.getString("expire")
                            val gambar   = jsonObject.getString("gambar")
                            val kodtran   = jsonObject.getString("kodtran")

                            val model = MyModel(id,judul,profit,pemohon,expire,gambar, kodtran)
                            MyList.add(model)

                        }
                        // One full refresh after the loop, rather than a notify per insert,
                        // redraws every row from the rebuilt list.
                        mAdapter.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {  })
        {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                val auth = "Basic " + Base64.encodeToString(creds.toByteArray(), Base64.NO_WRAP)

                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = auth
                params["apikey"] = Api.KEY_APIKEY

                return params
            }

        }

        dataJsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f);
        queue.add(dataJsonObjectRequest)
    }


    /**
     * Converts dp to pixels with the fragment's display metrics and rounds, e.g. 1 dp at density
     * 2.625 gives 2.625, rounded to 3 px. It needs the fragment to be attached, because resources
     * is read here.
     */
    private fun dpToPx(dp: Int): Int {
        val r = resources
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }

}
