/*
 * Screen showing only the module bar and the title "Buat Proyek".
 */
package com.valriria.koneksiku.module.home.buatproyek

import com.valriria.koneksiku.HalamanActivity

class BuatProyekActivity : HalamanActivity("Buat Proyek")
