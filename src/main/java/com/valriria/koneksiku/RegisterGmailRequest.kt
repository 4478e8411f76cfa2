/*
 * Volley POST request that sends a Google account to the server as one encrypted form field. Its
 * headers carry Basic credentials and an API key. getParams builds a plain query string, encrypts
 * it with AESCrypt under Api.KEY_EIS, URL-encodes the result and hex-encodes that into "data".
 */
package com.valriria.koneksiku

import android.util.Base64

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api

import java.net.URLEncoder
import java.util.HashMap

class RegisterGmailRequest (
    private val activity : LoginActivity,
    private val uuid: String?,
    private val refreshedToken: String?,
    private val  email: String?,
    private val  foto: String?,
    method: Int, url:String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val credentials = Api.AUTH_USER+":"+Api.AUTH_PASS
        // NO_WRAP keeps the Base64 text on one line, so the header value holds no newline.
        val auth =  Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
        val params = HashMap<String,String>()
        params.put("Content-Type", "application/x-www-form-urlencoded")
        params.put("Authorization", "Basic $auth")
        params.put("apikey", Api.KEY_APIKEY)
        return params
    }

    @Throws(AuthFailureError::class)
    protected override fun getParams(): Map<String, String>? {
        val paramInput = HashMap<String,String>()
        val isi = "uuid=${formValue(uuid)}&regid=${formValue(refreshedToken)}&device=1&email=${formValue(email)}&password=&hp=&jenis=2&foto=${formValue(foto)}"
        val text = AESCrypt.encrypt(Api.KEY_EIS, isi)
        // The hex string is made from this URL-encoded ciphertext, so the server must undo the
        // hex, then the URL encoding, before it can decrypt.
        val enc = URLEncoder.encode(text,"utf-8")

        paramInput.put("data",Api.toHexString(enc))
        return paramInput
    }

    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded;"
    }

    private fun formValue(value: String?): String {
        // A null value becomes an empty string, so a missing photo URL yields "foto=".
        return URLEncoder.encode(value ?: "", "utf-8")
    }
}
