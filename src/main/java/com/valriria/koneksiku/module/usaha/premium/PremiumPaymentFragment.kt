/*
 * Premium page that shows only its title, through HalamanFragment.
 */
package com.valriria.koneksiku.module.usaha.premium

import com.valriria.koneksiku.HalamanFragment

class PremiumPaymentFragment : HalamanFragment("Pembayaran Premium")
