/*
 * Volley error listener that only logs the error message through VolleyLog under the "status" tag;
 * the user is shown nothing.
 */
package com.valriria.koneksiku.module.usaha.peluang

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog

internal object StatusErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        VolleyLog.d("status", "Error: " + e.message)
    }
}
