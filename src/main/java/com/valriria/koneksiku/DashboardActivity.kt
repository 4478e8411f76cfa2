/*
 * Runs the dashboard. Each tab of the bottom bar builds a new fragment and hands it to
 * loadFragment, which swaps it into frame_container. The Akun tab is different: it opens a bottom
 * sheet over the current page instead. The Riwayat tab first writes its value into the history
 * preferences file and only then loads the history list. The beranda page is loaded once, when the
 * activity is created.
 */
package com.valriria.koneksiku

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.module.account.UbahSheetFragment
import com.valriria.koneksiku.module.home.HomeFragment
import com.valriria.koneksiku.module.update.UpdateFragment
import com.valriria.koneksiku.module.usaha.BerandaFragment
import com.valriria.koneksiku.module.usaha.peluang.HistoryAllFragment

/**
 * The main screen where sign-in lands: a bottom bar of tabs over frame_container.
 */
class DashboardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        findViewById<TextView>(R.id.tabBeranda).setOnClickListener { loadFragment(BerandaFragment()) }
        findViewById<TextView>(R.id.tabProyek).setOnClickListener { loadFragment(HomeFragment()) }
        findViewById<TextView>(R.id.tabUpdate).setOnClickListener { loadFragment(UpdateFragment()) }
        findViewById<TextView>(R.id.tabRiwayat).setOnClickListener {
            // A value of 1 tells the history rows that this activity is their host.
            val editor = getSharedPreferences(Api.PARAM_DATA_RIWAYAT, Context.MODE_PRIVATE).edit()
            editor.putInt(Api.KEY_RIWAYAT_DARI, 1)
            // commit() writes synchronously, so the value is already stored before the history
            // fragment is created; apply() would write in the background.
            editor.commit()
            loadFragment(HistoryAllFragment())
        }
        findViewById<TextView>(R.id.tabAkun).setOnClickListener {
            val ubahSheet = UbahSheetFragment()
            // The sheet does not go through loadFragment, so it opens even when there is no
            // network.
            ubahSheet.show(supportFragmentManager.beginTransaction(), ubahSheet.tag)
        }

        loadFragment(BerandaFragment())
    }

    /**
     * Every tab page passes through here. When activeNetworkInfo is null or not connecting,
     * nothing is committed and the current page stays on screen.
     */
    fun loadFragment(fragment: Fragment)
    {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting) {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_container, fragment)
            // The first fragment is not undone by Back, which then closes the dashboard.
            if (fragmentManager.findFragmentById(R.id.frame_container) != null) fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }
}
