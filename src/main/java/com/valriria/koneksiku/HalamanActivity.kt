package com.valriria.koneksiku

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * A screen whose content the app does not hold yet: the module bar with a working back, and its title.
 */
open class HalamanActivity(private val judul: String) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val page = layoutInflater.inflate(R.layout.fragment_halaman, findViewById<FrameLayout>(R.id.frame_container), true)
        page.findViewById<TextView>(R.id.tvHalaman).text = judul
    }
}
