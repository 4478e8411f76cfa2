/*
 * Screen showing only the module bar and the title "Cari Investor".
 */
package com.valriria.koneksiku.module.home.cariinvestor

import com.valriria.koneksiku.HalamanActivity

class CariInvestorActivity : HalamanActivity("Cari Investor")
