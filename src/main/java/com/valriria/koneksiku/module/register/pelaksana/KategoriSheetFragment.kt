/*
 * A bottom sheet that fetches a list of categories from the server, shows each as a checkbox in a
 * three-column grid, and narrows the grid as the user types. onCreateView builds the grid and
 * adapter, then kategori() sends the request; its response fills MyList, which the adapter holds
 * until the first search replaces it with a filtered copy. Ticking a box writes the chosen ids
 * straight to SharedPreferences as a comma-separated string, read back on every bind. Both the
 * cancel and save buttons end in closeDialog, which opens Pelaksana02Fragment in the host activity
 * and dismisses the sheet.
 */
package com.valriria.koneksiku.module.register.pelaksana

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.SharedPreferences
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.io.CallBackDialog
import com.makeramen.roundedimageview.RoundedImageView

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONException

class KategoriSheetFragment() : BottomSheetDialogFragment(), CallBackDialog {
    var tvCancel: TextView? = null
    var layout_simpan: RelativeLayout? = null
    var carii: EditText? = null
    var layout_no_internet: RelativeLayout? = null
    private var mAdapter: MyAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var MyList: MutableList<MyModel>? = null
    protected lateinit var mCallBack: CallBackDialog
    private var settings: SharedPreferences? = null
    internal val buttonClick = AlphaAnimation(5f, 0.1f)
    /**
     * Captured in onCreate so closeDialog can reach the host; the cast there needs the host to be
     * a PelaksanaActivity, otherwise it throws ClassCastException.
     */
    var activityObj: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
    }

    private fun getActivity(context: Context?): Activity {
        if (context is Activity)
            return context
        else if (context is ContextWrapper)
            return getActivity(context.baseContext)
        throw IllegalStateException("Non Activity based context")
    }

    /**
     * Reached through mCallBack from both buttons; the new fragment is loaded before dismiss()
     * runs.
     */
    override fun closeDialog() {
        val next: Fragment = Pelaksana02Fragment()
        (activityObj as PelaksanaActivity).loadFragment(next);
        dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_kategori_pilih, container, false)
        tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        layout_simpan = v.findViewById<RelativeLayout>(R.id.layout_simpan)
        recyclerView = v.findViewById(R.id.recyclerView)
        MyList = mutableListOf()
        // Wraps this fragment's closeDialog so the adapter can be given a CallBackDialog without
        // holding the fragment itself.
        mCallBack = object : CallBackDialog {
            override fun closeDialog() = this@KategoriSheetFragment.closeDialog()
        }
        val context: Context = v.getContext()
        mAdapter = MyAdapter(context, MyList!!, mCallBack!!)
        val mLayoutManager = GridLayoutManager(context, 3)
        recyclerView!!.setLayoutManager(mLayoutManager)
        recyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(1), true))
        // Cancel and save run the same call, and choices are already saved as each box is toggled,
        // so cancel keeps them too.
        tvCancel!!.setOnClickListener(View.OnClickListener {
            mCallBack!!.closeDialog()
        })
        layout_simpan!!.setOnClickListener(View.OnClickListener {
            mCallBack!!.closeDialog()
        })

        recyclerView!!.setItemAnimator(DefaultItemAnimator())
        recyclerView!!.setAdapter(mAdapter)
        recyclerView!!.setNestedScrollingEnabled(false)
        // Runs only after mAdapter is attached, because the response callback notifies that
        // adapter.
        kategori(v.context);
        carii = v.findViewById(R.id.carii)
        carii!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                filter(editable.toString())
            }
        })
        return v

    }

    /**
     * Always scans the full MyList, not what the adapter shows, so deleting letters brings rows
     * back; an empty text matches every row. Example: typing "AN" keeps a row named "Bank" because
     * both sides are lowercased first.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterdNames = ArrayList<MyModel>()

        //looping through existing elements
        for (s in MyList!!.toList()) {
            //if the existing elements contains the search input
            if (s.kategori.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter!!.filterList(filterdNames)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    fun kategori(c: Context) {
        // The list is emptied before the request, so a repeat call does not append duplicates; the
        // response adds rows to this same list.
        MyList!!.clear()
        recyclerView!!.setAdapter(mAdapter)
        // The query is passed through AESCrypt.encrypt with Api.KEY_EIS, URL-encoded as UTF-8, run
        // through Api.toHexString and appended after "data=".
        val data = "jenis=1"
        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, data)
        val queue = Api.requestQueue(c)
        val url = Api.URL_GET_KATEGORI + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))
        val request = object : JsonObjectRequest(Method.GET, url, null,
            Response.Listener { response ->
                try {
                    // Every element of "results" must carry id, kategori, gambar and jenis; a
                    // missing key throws JSONException, leaving rows added so far in MyList while
                    // the notify below is skipped.
                    val array = response.getJSONArray("results")
                    val lengthList = array.length()
                    for (i in 0 until lengthList) {
                        val jObj = array.getJSONObject(i)
                        val id = jObj.getInt("id")
                        val kategori = jObj.getString("kategori")
                        val gambar = jObj.getString("gambar")
                        val jenis = jObj.getInt("jenis")
                        val f = MyModel(id, kategori, gambar, jenis)
                        MyList!!.add(f)
                    }
                    // A single full refresh after the loop, so the grid redraws once per response.
                    mAdapter!!.notifyDataSetChanged()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                VolleyLog.d("cxxv", "Error: " + error.message)
            }) {
            override fun getHeaders(): Map<String, String> {
                val creds = String.format("%s:%s", Api.AUTH_USER, Api.AUTH_PASS)
                // NO_WRAP keeps the Base64 credentials on one line, as a header value must be.
                val auth = "Basic " + Base64.encodeToString(creds.toByteArray(), Base64.NO_WRAP)
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = auth
                params["apikey"] = Api.KEY_APIKEY
                return params
            }
        }
        // Allows a 500,000 ms timeout and one retry; with a backoff multiplier of 1.0 Volley
        // doubles the timeout for that retry.
        request.setRetryPolicy(DefaultRetryPolicy(500000, 1, 1.0f))
        queue.add(request)
    }

    /**
     * Converts dp using the screen density and rounds; for example, 1 dp at density 2.75 gives
     * 2.75, which rounds to 3 px.
     */
    private fun dpToPx(dp: Int): Int {
        val r = resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), r.displayMetrics
            )
        )
    }

    /**
     * Splits the spacing between neighbouring columns so every gap comes out equal, using integer
     * division.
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
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            if (includeEdge) {
                // With spanCount 3 and spacing 3, columns 0, 1 and 2 get left 3, 2, 1 and right 1,
                // 2, 3, so each inner gap sums to 3 and both outer edges get the full 3.
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only the first row gets a top inset; every row gets a bottom one, so rows are
                // spaced by one spacing each.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, the same 3 and 3 give left 0, 1, 2 and right 2, 1, 0: outer edges
                // are flush and inner gaps still sum to 3.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                // Top spacing goes on every row but the first, separating rows without padding
                // above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    class MyAdapter(
        context: Context,
        items: MutableList<MyModel>,
        callback: CallBackDialog
    ) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        /**
         * Starts as the fragment's own list, so rows added by kategori() show after
         * notifyDataSetChanged; filterList later swaps in a separate list.
         */
        private var MyList = items
        private val context: Context = context
        private var callback: CallBackDialog = callback
        protected lateinit var mCallBack: CallBackDialog
        var settings: SharedPreferences? = null
        // Starts from the stored selection, so ids of rows not bound yet are kept when a box is
        // toggled.
        var myItems = ArrayList(context.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
            .getString(Api.KEY_TRANSAKSI_KATEGORI_PILIH, "")!!.split(",").filter { it != "" })


        fun MyAdapter(nm: ArrayList<MyModel>?) {
            if (nm != null) {
                MyList = nm
            }
        }

        //filter
        /*Method to filter/update list while we search in edittext*/
        fun filterList(filterdNames: ArrayList<MyModel>) {
            // The filtered list replaces the shown one entirely, and getItemCount follows its
            // size.
            MyList = filterdNames
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_kategori_pilih, parent, false)
            return MyViewHolder(view)
        }

        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
            // position indexes the current list, which after a search is the filtered one, not the
            // full response.
            val model = MyList[position]
            val myContext = holder.itemView.context
            holder.id.setText(model.id.toString())
            holder.ckKategori.setText(model.kategori)
            holder.tvJenis.setText(model.jenis.toString())
            settings = context.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE);
            // A reused row still holds the last item's listener and check, so both are dropped first.
            holder.ckKategori.setOnCheckedChangeListener(null)
            holder.ckKategori.isChecked = false
            // The stored value is comma-separated ids; a row's box is checked when its id appears
            // among them.
            var kategoriPilih = settings!!.getString(Api.KEY_TRANSAKSI_KATEGORI_PILIH, "")!!
            var cekKategory = kategoriPilih.split(",");
            if(cekKategory.size > 0){
                for (cekK in cekKategory){
                    if(cekK == model.id.toString()){
                        holder.ckKategori.isChecked = true;
                        // the same item can be bound again, keep each id only once
                        if (!myItems.contains(model.id.toString())) {
                            myItems.add(model.id.toString())
                        }
                    }
                }
            }
            // Set after the stored state is applied, so the isChecked change above does not fire
            // it.
            holder.ckKategori.setOnCheckedChangeListener { compoundButton, isChecked ->
                val sharedPreferences = myContext.getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE);
                var editor = sharedPreferences!!.edit()
                editor.putString(Api.KEY_TRANSAKSI_KATEGORI_PILIH, "");
                // The key is cleared first so that, when the last id is removed and myItems is
                // empty, the loop below writes nothing and the stored value stays empty.
                editor.commit();
                // Example: myItems ["4","7"] and box 9 ticked gives "4,7,9"; unticking 4 then
                // gives "7,9".
                if (isChecked) {
                    myItems.add(model.id.toString())
                } else {
                    myItems.remove(model.id.toString())
                }
                var ids = "";
                for (id in myItems) {
                    if (ids == "") {
                        ids = id
                    } else {
                        ids = ids+","+id
                    }
                    // The value is rewritten after each id is appended, so the final write holds
                    // the full joined string.
                    editor = sharedPreferences.edit()
                    editor.putString(Api.KEY_TRANSAKSI_KATEGORI_PILIH, ids);
                    editor.commit();
                }
            }
        }

        private fun getActivity(context: Context): Activity {
            if (context is Activity)
                return context
            else if (context is ContextWrapper)
                return getActivity(context.getBaseContext());
            throw IllegalStateException("Non Activity based context")
        }

        /**
         * Counts the shown list, so during a search it is the number of matches.
         */
        override fun getItemCount(): Int {
            return MyList.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var id: TextView
            var ckKategori : CheckBox
            var tvJenis: TextView
            var ivGambar: RoundedImageView
            var layout_main: RelativeLayout

            init {
                id = itemView.findViewById(R.id.id)
                ckKategori = itemView.findViewById(R.id.ckKategori)
                tvJenis = itemView.findViewById(R.id.tvJenis)
                ivGambar = itemView.findViewById(R.id.ivGambar)
                layout_main = itemView.findViewById(R.id.layout_main)
                mCallBack = callback
            }
        }
    }


    /**
     * One category row from the response; its id, turned into a string, is what gets stored as a
     * selection.
     */
    class MyModel(var id: Int, var kategori: String, var gambar: String, var jenis: Int)
}
