/*
 * Shows the entry screen with three paths: Google sign-in, sign-up by email, password and phone,
 * and a link to the email login screen. The Google path starts the sign-in intent with request
 * code 1. onActivityResult turns the returned account into a Firebase credential.
 * firebaseAuthWithGoogle stores the email and passes the account to register_gmail, which posts it
 * through RegisterGmailRequest and opens the dashboard when the JSON status is true. The sign-up
 * path checks the fields, posts them through RegisterRequest and opens the confirmation screen on
 * a true status. configureGoogleSignIn must run in onCreate before any tap, because the lateinit
 * client is read in the click handler.
 */
package com.valriria.koneksiku

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.valriria.koneksiku.config.Api

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Both are assigned in configureGoogleSignIn during onCreate, so they are ready before any
     * click listener can read them.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    /**
     * Assigned in onCreate and used by firebaseAuthWithGoogle once Google returns an account.
     */
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var layout_login_gmail: RelativeLayout
    /**
     * Fetched only after a successful Firebase sign-in, just before the email is written.
     */
    private var settings: SharedPreferences? = null

    /**
     * One shared animation instance, started on each tapped view before its action runs.
     */
    internal val buttonClick = AlphaAnimation(5f, 0.1f)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        layout_login_gmail = findViewById(R.id.layout_login_gmail)
        configureGoogleSignIn()
        firebaseAuth = FirebaseAuth.getInstance()

        layout_login_gmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)
                val signInIntent = mGoogleSignInClient.getSignInIntent()
                // Request code 1 is the value onActivityResult compares against to pick out this
                // sign-in result.
                startActivityForResult(signInIntent, 1)
            }
        })

//        register
        val layout = findViewById<RelativeLayout>(R.id.layout_daftar)
        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)
                if (etEmail!!.getText().toString() == "" || etPassword!!.getText().toString() == "" || etHP.getText().toString() == "") {
                    Toast.makeText(
                        applicationContext,
                        "Isi data terlebih dahulu !",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Only the address format is checked here; whether it is already taken is left
                    // to the server.
                    if (isEmailValid(etEmail!!.getText().toString())) {
                        register(
                            etEmail!!.getText().toString(),
                            etPassword!!.getText().toString(),
                            etHP.getText().toString()
                        )
                    } else {
                        Toast.makeText(applicationContext, "Your email invalid", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        })

//        Login

        val view_login = findViewById<TextView>(R.id.tvLoginSekarang)
        view_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)
                val intent = Intent(this@LoginActivity, LoginEmailActivity::class.java)
                startActivity(intent)
            }
        })
    }

    fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Sends the current Firebase registration token along with the form values;
     * RegisterRequest.getParams builds the encrypted body from them.
     */
    fun register(email: String?, pass: String?, hp: String?){
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        val registerRequest = RegisterRequest(
            this@LoginActivity,
            email, refreshedToken, pass, hp, Request.Method.POST, Api.URL_REGISTRASI, Response.Listener { response ->
                val jsonObject = JSONObject(response)
                // getBoolean throws JSONException when "status" is missing or not a boolean; a
                // false status leaves the screen unchanged.
                val status = jsonObject.getBoolean("status")
                if (status) {
                    val intent = Intent(
                        this@LoginActivity,
                        LoginEmailConfirmActivity::class.java
                    )
                    startActivity(intent)
                }
            },
            Response.ErrorListener {
                    // Every Volley failure, including a timeout, shows this same message.
                    error: VolleyError -> Toast.makeText(applicationContext,"Your email has been used",Toast.LENGTH_SHORT).show()
                }
        )
        val requestQueue = Api.requestQueue(this)
        // Gives a 5000 ms timeout and a retry count of 0. When Volley offers a retry, rethrowing
        // the error ends the attempt and sends it to the error listener, so the request is sent
        // once.
        registerRequest.retryPolicy = object : RetryPolicy{
            override fun getCurrentTimeout(): Int {
                return 5000
            }

            override fun getCurrentRetryCount(): Int {
                return 0
            }

            override fun retry(error: VolleyError?) {
                throw error!!
            }
        }
        requestQueue.add(registerRequest)
    }

    /**
     * requestIdToken with the web client id makes the returned account carry the ID token that
     * firebaseAuthWithGoogle exchanges for a Firebase credential.
     */
    private fun configureGoogleSignIn() {
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity starts. If Firebase already holds a user, the app goes
        // straight to the dashboard, and finish drops this screen from the back stack.
        if(FirebaseAuth.getInstance().currentUser != null)
        {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            // A cancelled or failed sign-in gives a failed task, and getResult rethrows that
            // failure as the ApiException caught below.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val acct = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(acct!!)
            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // Only the ID token is used, so the access-token argument is null.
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

                        // The email is saved before the server call, so it stays stored even if
                        // the server rejects the account; commit writes synchronously.
                        settings = getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
                        val editor = settings!!.edit()
                        editor.putString(Api.KEY_EMAIL, personEmail)
                        editor.commit()

                        // The display name goes into the uuid parameter, and a missing photo is
                        // passed as null.
                        register_gmail(personName, personEmail, personPhoto?.toString())

                    }

                } else {
                    Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
                }
            }

    }


    /**
     * Uses the default retry policy from Api.requestQueue, unlike register. On a true status it
     * opens the dashboard without finishing, so this screen stays on the back stack.
     */
    fun register_gmail(uuid: String?, email: String?, foto: String?){
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        val registerGmailRequest = RegisterGmailRequest(this@LoginActivity,
            uuid,refreshedToken, email, foto,Request.Method.POST, Api.URL_LOGIN_GMAIL,Response.Listener{
                response ->
                val jsonObject = JSONObject(response)
                val status = jsonObject.getBoolean("status")
                if (status) {
                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                }

        }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext," Your account has not been registered", Toast.LENGTH_SHORT).show()
        }
        )
        val queue = Api.requestQueue(this)
        queue.add(registerGmailRequest)
    }
}
