/*
 * Register page that shows only its title, through HalamanFragment.
 */
package com.valriria.koneksiku.module.register.pelaksana

import com.valriria.koneksiku.HalamanFragment

class Pelaksana02Fragment : HalamanFragment("Pelaksana Halaman 2")
