/*
 * Logs the message of each Volley error it receives at debug level and does nothing else.
 */
package com.valriria.koneksiku.module.home

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog

internal object KotaErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        VolleyLog.d("cxxv", "Error: " + e.message)
    }
}
