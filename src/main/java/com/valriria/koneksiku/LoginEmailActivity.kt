/*
 * Lets a user sign in either with an email and password checked by a backend login endpoint, or
 * with a Google account that is turned into a Firebase credential and then registered with the
 * backend. onCreate wires three tappable views: the email path validates both fields and calls
 * login, and the Google path starts the sign-in intent, whose result flows through
 * onActivityResult, firebaseAuthWithGoogle and register_gmail. Both backend calls are Volley POSTs
 * with a Basic Authorization header, an apikey header and one encrypted "data" form field, and a
 * JSON "status" of true opens DashboardActivity. Successful sign-ins store the email in the
 * private preferences file named by Api.PARAM_DATA_PERMANENT.
 */
package com.valriria.koneksiku

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Patterns
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api

import java.net.URLEncoder

import org.json.JSONObject

class LoginEmailActivity : AppCompatActivity() {
    /**
     * Lateinit, so it is assigned in onCreate before its click listener is set.
     */
    private lateinit var layout_login_gmail: RelativeLayout
    /**
     * Used only by firebaseAuthWithGoogle, while onStart reads FirebaseAuth.getInstance()
     * directly.
     */
    private lateinit var firebaseAuth : FirebaseAuth
    /**
     * Stays null until a sign-in succeeds, and the callbacks assign it just before dereferencing
     * it with !!.
     */
    private var settings : SharedPreferences? = null

    //animation
    internal val buttonClick = AlphaAnimation(5F, 0.1F)



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_email)
        val et_email = findViewById<EditText>(R.id.et_email)
        val et_password = findViewById<EditText>(R.id.et_password)

        layout_login_gmail = findViewById(R.id.layout_login_gmail)
        // Must run before the Gmail listener can fire, because it assigns the lateinit
        // mGoogleSignInClient that the listener reads.
        configureGoogleSignIn()
        firebaseAuth = FirebaseAuth.getInstance()

        layout_login_gmail.setOnClickListener {
            layout_login_gmail.startAnimation(buttonClick)
            val signInIntent = mGoogleSignInClient.signInIntent
            // Request code 1 is the only code onActivityResult handles, so both places must change
            // together.
            startActivityForResult(signInIntent, 1)
        }


        val layout_daftar = findViewById<RelativeLayout>(R.id.layout_daftar)
        layout_daftar.setOnClickListener{
            layout_daftar.startAnimation(buttonClick)
            // An empty email or an empty password shows the same toast, and the format is checked
            // only once both are filled. A password of spaces is not empty, so it passes this
            // check.
            if (!et_email.text.toString().equals("") ) {
                if (!et_password.text.toString().equals("") ) {

                    val email : String = et_email.text.toString()
                    if (email.isEmailValid()){
                        login(et_email.text.toString(), et_password.text.toString())
                    } else {
                        Toast.makeText(applicationContext,"Your email invalid", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    Toast.makeText(applicationContext,"Isi data terlebih dahulu !", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(applicationContext,"Isi data terlebih dahulu !", Toast.LENGTH_SHORT).show()
            }

        }

        val tvDaftarSekarang = findViewById<TextView>(R.id.tvDaftarSekarang)
        tvDaftarSekarang.setOnClickListener {
            tvDaftarSekarang.startAnimation(buttonClick)
            // Opens LoginActivity without finishing this screen, so back returns here.
            val startIntent = Intent(this, LoginActivity::class.java)
            startActivity(startIntent)
        }
    }

    /**
     * Sends the credentials once and reacts only to the reply. A status of true saves the email
     * and opens the dashboard. A status of false shows nothing, and only Volley errors such as a
     * timeout or an HTTP error reach the "Data not found" toast.
     */
    fun login(email:String?, pass:String?) {
        FirebaseInstanceId.getInstance().token

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            Api.URL_LOGIN,
            Response.Listener<String> { response ->


                val obj = JSONObject(response)

                val ack = obj.getBoolean("status")

                if (ack) {
                    // commit writes synchronously, so the email is stored before the dashboard
                    // starts and can read it.
                    settings = getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
                    val editor = settings!!.edit()
                    editor.putString(Api.KEY_EMAIL, email)
                    editor.commit()

                    // This screen stays on the back stack under the dashboard.
                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                }

            },

            Response.ErrorListener { error: VolleyError ->
                Toast.makeText(applicationContext, "Data not found",
                    Toast.LENGTH_SHORT).show()
            }

        ){
            override fun getHeaders(): Map<String, String> {
                // Add your headers
                val auth = Api.AUTH_USER + ":" + Api.AUTH_PASS
                // NO_WRAP keeps the Base64 output free of line breaks, which would otherwise split
                // the header value.
                val authkey = Base64.encodeToString(auth.toByteArray(),Base64.NO_WRAP)
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Basic $authkey"
                headers["apikey"] = Api.KEY_APIKEY

                return headers
            }


            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                // Payload is AES-encrypted, URL-encoded and then hex-encoded
                val params: MutableMap<String, String> =
                    HashMap()
                // Each value is URL-encoded, so an '&' or '=' inside the email or password stays
                // part of its field.
                val value : String = "email="+URLEncoder.encode(email,"utf-8")+"&password="+URLEncoder.encode(pass,"utf-8")
                // The whole form string is encrypted with Api.KEY_EIS, and the ciphertext is
                // URL-encoded before hex encoding. The server must reverse these steps in the
                // opposite order.
                val enc = AESCrypt.encrypt(Api.KEY_EIS,value)
                params["data"] = Api.toHexString(URLEncoder.encode(enc,"utf-8"))

                return params
            }

            // Volley encodes the map from getParams as the form body under this content type.
            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded;"
            }
        }

        //adding the string request to request queue
        val queue = Api.requestQueue(this)

        // Fixed 5 second timeout, a single attempt
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Timeout in milliseconds for the only attempt.
                return 5000
            }

            override fun getCurrentRetryCount(): Int {
                return 0
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Rethrowing ends the request after the first failure, so Volley hands the error
                // straight to the ErrorListener.
                throw error
            }
        }

        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


    /**
     * Visible only inside this activity. An empty string returns false before the pattern is
     * tried.
     */
    fun String.isEmailValid(): Boolean {
        return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }


    //login_gmail
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    lateinit var mGoogleSignInClient: GoogleSignInClient

    private fun configureGoogleSignIn() {
        // Requesting an ID token for the web client id gives the account the idToken that
        // firebaseAuthWithGoogle exchanges.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)

    }

    /**
     * A Firebase user left from an earlier Google sign-in goes straight to the dashboard, and
     * finish removes this screen from the back stack. The email path never signs in to Firebase,
     * so it does not trigger this.
     */
    override fun onStart() {
        super.onStart()
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are passed only to super.
        if (requestCode == 1) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which ends in
                // the toast below.
                val account = task.getResult(ApiException::class.java)

                firebaseAuthWithGoogle(account)

            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {

        // Only the Google ID token is used, and the access token is passed as null.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    if (acct != null) {
                        val personName = acct.displayName
                        val personGivenName = acct.givenName
                        val personFamilyName = acct.familyName
                        val personEmail = acct.email
                        val personId = acct.id
                        val personPhoto = acct.photoUrl

                        //Register Gmail
                        settings = getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
                        val editor = settings!!.edit()
                        // The email is stored before the backend registration answers, so it
                        // remains saved even if registration fails.
                        editor.putString(Api.KEY_EMAIL, personEmail)
                        editor.commit()

                        // The dashboard opens once registration answers with status true.
                        register_gmail(personName,personEmail,personPhoto?.toString())

                    }
                } else {
                    Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
                }
            }
    }

    /**
     * The uuid field is filled from the first argument, which firebaseAuthWithGoogle passes as the
     * display name. A missing photo is sent as an empty value.
     */
    fun register_gmail(uuid:String?,email:String?,foto:String?) {
        // Read once per call and sent as the regid field.
        val FBtoken = FirebaseInstanceId.getInstance().token
        val queue = Api.requestQueue(this)
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            Api.URL_LOGIN_GMAIL,
            Response.Listener<String> { response ->


                val obj = JSONObject(response)

                val ack = obj.getBoolean("status")

                // A status of false shows nothing, and only Volley errors reach the "not
                // registered" toast.
                if (ack) {
                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                }

            },

            Response.ErrorListener { error: VolleyError ->
                Toast.makeText(applicationContext, " Your account has not been registered", Toast.LENGTH_SHORT).show()

            }

            ){
            override fun getHeaders(): Map<String, String> {
            // Add your headers
            val auth = Api.AUTH_USER + ":" + Api.AUTH_PASS
            // Same Basic credential and headers as in login.
            val authkey = Base64.encodeToString(auth.toByteArray(),Base64.NO_WRAP)
            val headers: MutableMap<String, String> = HashMap()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["Authorization"] = "Basic $authkey"
            headers["apikey"] = Api.KEY_APIKEY

            return headers
        }


        @Throws(AuthFailureError::class)
        override fun getParams(): Map<String, String> {

            // Payload is AES-encrypted, URL-encoded and then hex-encoded
            val params: MutableMap<String, String> =
                HashMap()
            val value : String = "uuid="+uuid+"&regid="+FBtoken+"&device="+"1"+"&email="+email+
                    "&password=&hp=&jenis=2&foto="+(foto ?: "")

            // Same encrypt, URL-encode and hex chain as login.
            val enc = AESCrypt.encrypt(Api.KEY_EIS,value)
            params["data"] = Api.toHexString(URLEncoder.encode(enc,"utf-8"))

            return params
        }

        override fun getBodyContentType(): String {
            return "application/x-www-form-urlencoded;"
        }
    }


        //adding the string request to request queue
        queue.add(stringRequest)
    }


}
