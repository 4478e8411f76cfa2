/*
 * Hosts the pelaksana register flow inside the module layout. onCreate sets up only the back
 * button and the category sheet; pages appear in frame_container only when something calls
 * loadFragment.
 */
package com.valriria.koneksiku.module.register.pelaksana

import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valriria.koneksiku.BaseActivity
import com.valriria.koneksiku.R

class PelaksanaActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // The register sheet picks the categories, then loads the next page here.
        val kategoriSheet = KategoriSheetFragment()
        kategoriSheet.show(supportFragmentManager.beginTransaction(), kategoriSheet.tag)
    }

    fun loadFragment(fragment: Fragment)
    {
        // With no active or connecting network, this method does nothing and the current page
        // stays.
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting) {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_container, fragment)
            // Unlike the dashboard, every page goes onto the back stack, even the first one. Back
            // from the first page therefore leaves an empty frame_container instead of closing the
            // activity.
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }
}
