/*
 * Hosts a screen in the shared activity_module layout that starts with a PengajuanFragment in
 * frame_container. onCreate sets up the back icon and then calls loadFragment. loadFragment
 * commits a replace transaction only when the active network is connected or connecting; offline,
 * nothing is shown. Back handling moves from onBackPressed into onKeyDown, which opens
 * DashboardActivity and finishes this activity.
 */
package com.valriria.koneksiku.module.usaha.kerjasama

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valriria.koneksiku.BaseActivity
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R

class KerjasamaActivity : BaseActivity() {
    internal val buttonClick = AlphaAnimation(5.0f, 0.1f)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module)

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener { v->
            v.startAnimation(buttonClick)
            // Opens the dashboard but leaves this activity running beneath it, because finish is
            // not called here.
            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent)
        }

        // loadFragment is public, so other fragments can later be put in frame_container; each
        // call replaces what is there.
        loadFragment(PengajuanFragment())
    }

    fun loadFragment(fragment: Fragment)
    {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, so the transaction is
        // skipped entirely.
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting) {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_container, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    /**
     * Left empty so no default back behaviour runs here; the back key is handled in onKeyDown
     * instead.
     */
    override fun onBackPressed() {

    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Other keys, such as volume, go on to default handling. Back, or any ACTION_UP event,
     * opens the dashboard and finishes.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // Returning true marks the event as consumed, so the default key handling in super is
        // skipped for these cases.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP) {
            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, keyEvent)
    }
}
