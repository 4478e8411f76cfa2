/*
 * Peluang step page that shows only its title, through HalamanFragment.
 */
package com.valriria.koneksiku.module.usaha.peluang

import com.valriria.koneksiku.HalamanFragment

class PeluangHal04Fragment : HalamanFragment("Peluang Halaman 4")
