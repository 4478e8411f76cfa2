package com.valriria.koneksiku

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A page whose content the app does not hold yet: it shows only its title.
 */
open class HalamanFragment(private val judul: String) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_halaman, container, false)
        view.findViewById<TextView>(R.id.tvHalaman).text = judul
        return view
    }
}
