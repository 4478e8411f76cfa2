/*
 * Kerjasama step page that shows only its title, through HalamanFragment.
 */
package com.valriria.koneksiku.module.usaha.kerjasama

import com.valriria.koneksiku.HalamanFragment

class KerjasamaHal01Fragment : HalamanFragment("Kerjasama Halaman 1")
