package com.valriria.koneksiku.module.usaha.peluang

import android.view.View

/**
 * The "tambah" button of IklanFragment: the tap feedback, then the fragment's tambah().
 */
class TambahPengajuanClickListener(private val fragment: IklanFragment, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        v.startAnimation(fragment.buttonClick)
        fragment.tambah(view.context)
    }
}
