/*
 * Shows a vertical list of premium entries loaded from a remote endpoint, and sends a tap on an
 * entry to a follow-up fragment. onCreateView builds the RecyclerView with MyAdapter over the
 * shared MyList and then calls data. data encrypts the stored email, hex-encodes it into the query
 * string and sends a Volley GET with Basic auth headers; the response fills MyList and notifies
 * the adapter. MyAdapter copies each MyModel into TextViews, and its click handler reads those
 * views back to choose between PremiumNoHPFragment and PremiumPaymentFragment, saving the chosen
 * id and image to preferences first.
 */
package com.valriria.koneksiku.module.usaha.premium

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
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
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.net.URLEncoder
import org.json.JSONException

class PremiumFragment : Fragment() {
    private lateinit var settings: SharedPreferences

    internal val buttonClick = AlphaAnimation(5f, .1f)
    var recyclerView: RecyclerView? = null
    var myContext: FragmentActivity? = null
    /**
     * The adapter is given this same list instance, so clearing or adding here changes what it
     * shows once it is notified.
     */
    private var MyList: MutableList<MyModel>? = null
    private var isLoaded: Int = 0
    private var mAdapter: MyAdapter? = null
    var activityObj : Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val rootView = inflater.inflate(R.layout.fragment_premium, container, false)

        recyclerView = rootView.findViewById(R.id.recyclerView)

        // A fresh list is made on each view creation, so a recreated view stays empty until data's
        // response arrives.
        MyList = ArrayList()
        mAdapter = MyAdapter(rootView.context, MyList!!)
        val mLayoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)

        recyclerView!!.layoutManager = mLayoutManager
        // One span with 1 dp spacing, including the outer edges.
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(1), true))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        // With nested scrolling off, the RecyclerView does not pass its scrolls to an enclosing
        // scrolling parent.
        recyclerView!!.isNestedScrollingEnabled = false

        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // The listener returns false, so the focused root never consumes key events, and back
        // presses reach the activity as usual.
        rootView.setOnKeyListener(View.OnKeyListener { _, _, _ -> false })

        // The request starts only after the adapter is attached, so the response callback can
        // notify it.
        data(rootView.context)

        return rootView
    }

    /**
     * Needs an attached fragment (requireActivity throws otherwise) and must run after
     * onCreateView, because MyList and recyclerView are dereferenced with !!.
     */
    fun data(c: Context) {
        val sharedPreferences = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // If no email is stored, the plaintext is just "email=" with an empty value.
        val stringEIS = "email=" + sharedPreferences.getString(Api.KEY_EMAIL, "")
        val encryptedMsgEIS = AESCrypt.encrypt(Api.KEY_EIS, stringEIS)

        // The list is cleared before every request so a reload does not append duplicates, and
        // reassigning the adapter redraws the now empty list.
        MyList!!.clear()
        recyclerView!!.adapter = mAdapter

        val queue = Api.requestQueue(c)
        val urlAPI = Api.URL_GET_PREMIUM

        val encodedEIS = URLEncoder.encode(encryptedMsgEIS, "utf-8")
        // The hex text is appended to URL_GET_PREMIUM with no separator, so that constant must
        // already end where a "data=" parameter can begin.
        val urlEIS = urlAPI + "data=" + Api.toHexString(encodedEIS)

        val jsonObjReq = object : JsonObjectRequest(
                Method.GET, urlEIS, null,
                Response.Listener { response ->
                    try {
                        // Parsing json array response
                        // loop through each json object
                        val jsonArray = response.getJSONArray("results")

                        val len = jsonArray.length()
                        // For an empty "results" array the range 0..-1 is empty, so nothing is
                        // added, but notify still runs and the empty list is drawn.
                        for (i in 0..len - 1) {
                            val data = jsonArray.getJSONObject(i)

                            // getInt and getString throw JSONException when a key is missing, so
                            // parsing stops and the notify call below is skipped.
                            val id = data.getInt("id")
                            val gambar = data.getString("gambar")
                            val keterangan = data.getString("keterangan")
                            val status = data.getString("status")

                            val model = MyModel(id, gambar, keterangan, status)
                            MyList!!.add(model)
                        }

                        mAdapter!!.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { }) {

            // Builds Basic auth as Base64 of "user:pass"; for example "u:p" encodes to "dTpw".
            // NO_WRAP keeps a trailing newline out of the header value.
            override fun getHeaders(): Map<String, String> {
                var credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val authBytes = credentials.toByteArray(Charsets.UTF_8)
                val authHeader = Base64.encodeToString(authBytes, Base64.NO_WRAP)

                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $authHeader"
                headers["apikey"] = Api.KEY_APIKEY
                return headers
            }
        }
        // The initial timeout is 0 ms with one retry; because the backoff multiplier is 1.0 and
        // the timeout is 0, the retry also uses 0 ms.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)

        queue.add(jsonObjReq)
    }

    /**
     * applyDimension multiplies by the screen density, so 1 dp at density 2.75 gives 2.75, which
     * rounds to 3 px. It reads the fragment's resources and needs the fragment attached.
     */
    private fun dpToPx(dp: Int): Int {
        val r = resources
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }

    /**
     * Spreads the spacing across columns so every gap matches; spanCount 1 gives each item the
     * full spacing on its left and right.
     */
    class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // item position
            val position = parent.getChildAdapterPosition(view)

            // item column
            val column = position % spanCount

            if (includeEdge) {
                // With edges, take spanCount 3 and spacing 9: column 0 gets left 9 and right 3,
                // and column 1 gets 6 and 6, so each inner gap sums to 9.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Only the first row gets a top offset, and every item gets a bottom offset, so
                // rows are never spaced twice.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges the outer sides get 0, and the top offset goes only on rows after
                // the first.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Keeps the list reference it is given and displays whatever that list holds when it is
     * notified.
     */
    class MyAdapter(private val context: Context, private var MyList: List<MyModel>) :
            RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_row_premium, parent, false)

            return MyViewHolder(itemView)
        }

        /**
         * Uses the system display metrics, so this is the full screen width and not the width of
         * the RecyclerView.
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = MyList[position]
            val my_context = holder.itemView.context

            // Values are copied into the row's TextViews because the click handler reads them back
            // from there. A null field becomes the text "null".
            holder.id.text = model.id.toString()
            holder.tvKeterangan.text = model.keterangan
            holder.tvStatus.text = model.status.toString()
            holder.gambar.text = model.gambar.toString()
            holder.tvKeterangan.text = model.keterangan

            // The image area is one third of the screen width high, for example 360 px on a 1080
            // px screen.
            holder.layout_gambar.layoutParams.height =  getScreenWidth() / 3

            // The overlay shows for any description that is not exactly "", and a null one counts
            // because it becomes "null".
            if (model.keterangan.toString() != "") {
                holder.layout_blur.visibility = View.VISIBLE
            } else {
                holder.layout_blur.visibility = View.GONE
            }

            if (model.gambar != "") {
                // Failed loads fall back to no_pic_image.
                Picasso.with(my_context)
                        .load(Api.URL_ASSET_FOLDER + model.gambar)
                        .error(R.drawable.no_pic_image)
                        .into(holder.ivGambar)
            } else {
                // Cancelling and clearing stops a recycled holder from showing the previous row's
                // image or getting a late load.
                Picasso.with(my_context).cancelRequest(holder.ivGambar)
                holder.ivGambar.setImageDrawable(null)
            }

            holder.layout_main.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val buttonClick = AlphaAnimation(5f, .1f)
                    v.startAnimation(buttonClick)

                    val activity = getActivity(my_context)

                    // An empty or "0" status leads to the phone-number step, except id "3", which
                    // shows only a toast.
                    if (holder.tvStatus.text.toString() == "" || holder.tvStatus.text.toString() == "0") {
                        if (holder.id.text == "3") {
                            Toast.makeText(activity, "Sorry, Maintenence", Toast.LENGTH_LONG).show()
                        } else {
                            val fragment: Fragment
                            fragment = PremiumNoHPFragment()

                            val settings = my_context.getSharedPreferences(Api.PARAM_DATA_PREMIUM, Context.MODE_PRIVATE)
                            val editor = settings.edit()
                            editor.putInt(Api.KEY_PREMIUM_JENIS, holder.id.text.toString().toInt())
                            editor.putString(Api.KEY_PREMIUM_GAMBAR, holder.gambar.text.toString())
                            // commit writes synchronously, so the id and image are stored before
                            // the next fragment is loaded and reads them.
                            editor.commit()

                            // KEY_PREMIUM_DARI set to 1 means the host is a DashboardActivity, and
                            // any other value means a ModuleActivity. If the cast does not match
                            // the real host, it throws ClassCastException.
                            if (settings.getInt(Api.KEY_PREMIUM_DARI, 0) == 1) {
                                (activity as DashboardActivity).loadFragment(fragment)
                            } else {
                                (activity as ModuleActivity).loadFragment(fragment)
                            }
                        }
                    } else {
                        // Only status "6" opens the payment step; any other nonzero status does
                        // nothing on tap.
                        if (holder.tvStatus.text.toString() == "6") {
                            val fragment: Fragment
                            fragment = PremiumPaymentFragment()

                            val settings = my_context.getSharedPreferences(Api.PARAM_DATA_PREMIUM, Context.MODE_PRIVATE)
                            val editor = settings.edit()
                            editor.putInt(Api.KEY_PREMIUM_JENIS, holder.id.text.toString().toInt())
                            editor.putString(Api.KEY_PREMIUM_GAMBAR, holder.gambar.text.toString())
                            editor.commit()

                            if (settings.getInt(Api.KEY_PREMIUM_DARI, 0) == 1) {
                                (activity as DashboardActivity).loadFragment(fragment)
                            } else {
                                (activity as ModuleActivity).loadFragment(fragment)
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
         * Unwraps ContextWrapper layers recursively until an Activity is found, and throws if the
         * chain has none.
         */
        private fun getActivity(context: Context): Activity {
            if (context is Activity)
                return context
            if (context is ContextWrapper)
                return getActivity(context.baseContext)

            throw IllegalStateException("Non Activity based context")
        }

        /**
         * Looks up each view once when the holder is created, so binding does not repeat the
         * findViewById calls.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            lateinit var id : TextView
            lateinit var tvKeterangan : TextView
            lateinit var tvStatus : TextView
            lateinit var gambar : TextView

            lateinit var ivGambar : RoundedImageView

            lateinit var layout_main: RelativeLayout
            lateinit var layout_gambar: RelativeLayout
            lateinit var layout_blur: RelativeLayout

            init {
                id = itemView.findViewById(R.id.id)
                tvKeterangan = itemView.findViewById(R.id.tvKeterangan)
                tvStatus = itemView.findViewById(R.id.tvStatus)
                gambar = itemView.findViewById(R.id.gambar)

                ivGambar = itemView.findViewById(R.id.ivGambar)

                layout_main = itemView.findViewById(R.id.layout_main)
                layout_gambar = itemView.findViewById(R.id.layout_gambar)
                layout_blur = itemView.findViewById(R.id.layout_blur)
            }
        }
    }

    /**
     * Every field may be null; the adapter turns nulls into the text "null".
     */
    class MyModel(var id: Int?, var gambar: String?, var keterangan: String?, var status: String?) {}

    companion object {
        private val TAG = PremiumFragment::class.java.simpleName

        /**
         * Both parameters are ignored and the arguments bundle stays empty, so this matches
         * calling the constructor.
         */
        fun newInstance(param1: String, param2: String): PremiumFragment {
            val fragment = PremiumFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Like getScreenWidth, this reads the system display and not this fragment's view.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }
    }
}
