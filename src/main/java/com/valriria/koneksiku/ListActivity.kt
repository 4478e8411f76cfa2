/*
 * Shows a list screen whose title bar text is read from a saved transaction preference and whose
 * content area holds a ListFragment. The back icon plays a fade and launches MainActivity.
 * Fragments are placed in the container only while the device reports a network that is connected
 * or connecting; otherwise loading does nothing. The title can be replaced later through the
 * public title method.
 */
package com.valriria.koneksiku

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.home.ListFragment

class ListActivity : AppCompatActivity() {

    private var settings: SharedPreferences? = null
    /**
     * Shared fade played on the back icon when tapped, ending at 0.1 alpha.
     */
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        settings = getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

        // A missing category key yields an empty string, so the title stays blank.
        var judul = settings!!.getString(Api.KEY_TRANSAKSI_KATEGORI,"")

        // Set judul Title Bar
        val tvJudul = findViewById<TextView>(R.id.tvJudul)
        tvJudul.text = judul

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(fun (v: View) {

            v.startAnimation(buttonClick)

            // This activity is not finished, so it remains beneath the new MainActivity.
            val intent = Intent(this@ListActivity, MainActivity::class.java)
            startActivity(intent)

        })

        loadFragment(ListFragment())
    }

    /**
     * Overwrites the title that onCreate set from preferences.
     */
    fun ubah_title_bar(judul: String) {
        val txtTitle_header = findViewById<TextView>(R.id.tvJudul)
        txtTitle_header.setText(judul)

    }

    fun loadFragment(fragment: Fragment) {
        // Cek koneksi Internet
        val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
        // Without a network no fragment is placed, so the container stays empty and no message is
        // shown.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
                // Load fragment
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, fragment)
            // Back first undoes a later replace; the first fragment is not undone, so Back then
            // closes the activity.
            if (supportFragmentManager.findFragmentById(R.id.frame_container) != null) transaction.addToBackStack(null)
            transaction.commit()
        }
    }
}
