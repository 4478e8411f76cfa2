/*
 * Screen showing only the module bar and the title "Pendanaan".
 */
package com.valriria.koneksiku.module.home.pendanaan

import com.valriria.koneksiku.HalamanActivity

class PendanaanActivity : HalamanActivity("Pendanaan")
