/*
 * A bottom sheet that lets the signed-in user view and edit their profile name, phone number and
 * photo on a remote server. When the view is built, profil sends the stored email, encrypted, in a
 * GET request and writes the returned fields into the form and photo view. Tapping the photo or
 * its label opens a chooser that either picks from the gallery or starts the camera, which writes
 * into a file from createImageFile. onActivityResult then sets imageFilePath and calls upload,
 * which posts a resized Base64 image. The save button posts name and phone through simpan, and all
 * three requests send the same Basic auth and apikey headers.
 */
package com.valriria.koneksiku.module.account

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valriria.koneksiku.DashboardActivity
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.valriria.koneksiku.io.CallBackDialog
import com.kosalgeek.android.photoutil.ImageBase64
import com.kosalgeek.android.photoutil.ImageLoader
import com.squareup.picasso.Picasso

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class UbahSheetFragment : BottomSheetDialogFragment(), CallBackDialog {
    /**
     * Shared by the three click listeners; each tap plays it on the tapped view as press feedback.
     */
    internal val buttonClick = AlphaAnimation(5f, 0.1f)
    /**
     * Path of the image to upload, set by createImageFile before the camera starts or from the
     * gallery result; upload reads it, so it must be set before upload runs or the lateinit access
     * throws.
     */
    lateinit var imageFilePath : String
    protected lateinit var mCallBack: CallBackDialog

    private var settings: SharedPreferences? = null

    private var layout_simpan: RelativeLayout? = null
    private var etNama: EditText? = null
    private var etHP: EditText? = null
    private var foto: CircularImageView? = null
    private var tvUbahFoto: TextView? = null

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells gallery and camera
     * results apart by them.
     */
    private val GALLERY = 1
    private val CAMERA = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera file path saved by onSaveInstanceState; when nothing was saved,
        // imageFilePath stays uninitialised.
        savedInstanceState?.getString("imageFilePath")?.let { imageFilePath = it }
    }

    // The camera may outlive this process; the path of its file comes back with the saved state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::imageFilePath.isInitialized) outState.putString("imageFilePath", imageFilePath)
    }

    /**
     * Callback from CallBackDialog; it does not dismiss the sheet but starts DashboardActivity.
     */
    override fun closeDialog() {
        startActivity(Intent(activity, DashboardActivity::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_akun_ubah, container, false)
        layout_simpan = v.findViewById(R.id.layout_simpan)
        etNama = v.findViewById(R.id.etNama)
        etHP = v.findViewById(R.id.etHP)
        foto = v.findViewById(R.id.foto)
        tvUbahFoto = v.findViewById(R.id.tvUbahFoto)

        foto!!.setOnClickListener {
            it.startAnimation(buttonClick)
            showPictureDialog()
        }

        tvUbahFoto!!.setOnClickListener {
            it.startAnimation(buttonClick)
            showPictureDialog()
        }

        layout_simpan!!.setOnClickListener {
            it.startAnimation(buttonClick)

            // Both fields must be non-empty. The check compares with the empty string without
            // trimming, so input made only of spaces passes it.
            if (etNama!!.text.toString() == "" || etHP!!.text.toString() == "") {
                Toast.makeText(v.context, "Nama dan nomor handphone belum terisi", Toast.LENGTH_LONG).show()
            } else {
                simpan(v.context, "" + etNama!!.text.toString(), "" + etHP!!.text.toString())
            }
        }

        // Loading starts as soon as the view exists, and the response fills etNama, etHP and foto
        // later, so the fields can be blank for a moment.
        profil(v.context)

        return v
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity)
        pictureDialog.setTitle("Take Photo")
        val pictureDialogItems = arrayOf("Gallery", "Camera")
        // which is the index into pictureDialogItems: 0 is Gallery and 1 is Camera; any other
        // index does nothing.
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {
        // ACTION_PICK on the external images table returns a content URI in the result's data,
        // which getFilePath later turns into a file path.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }


    private fun takePhotoFromCamera() {
        try {
            // The file is created first so its path is stored in imageFilePath before the camera
            // app starts. If no camera app resolves, the file stays on disk and nothing launches.
            val imageFile = createImageFile()
            val camIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if(camIntent.resolveActivity(requireActivity().packageManager) != null) {
                val authorities = "com.valriria.koneksiku.fileprovider"
                // The camera app gets the file as a FileProvider content URI rather than a raw
                // path. getUriForFile throws IllegalArgumentException when no provider with this
                // authority covers the directory.
                val imageUri: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    authorities,
                    imageFile
                )
                camIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(camIntent, CAMERA)
            }
        } catch (e: IOException) {
            Toast.makeText(requireContext(), "Could not create file!", Toast.LENGTH_SHORT).show()
        }


    }

    @Throws(IOException::class)
    fun createImageFile() : File {
        // The pattern yyyyMMdd_HHmmss gives a timestamp down to the second, so the prefix reads
        // JPEG_ followed by date, time and an underscore.
        @SuppressLint("SimpleDateFormat") val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir is a per-app directory, so writing there needs no storage
        // permission.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (!storageDir!!.exists()) storageDir.mkdirs()
        // createTempFile adds generated characters between prefix and suffix, so two captures in
        // the same second still get distinct files.
        val image = File.createTempFile(imageFileName,".jpg",storageDir)
        imageFilePath = image.absolutePath
        return image

    }

    /**
     * Queries the content resolver for the DATA column of the first row. It returns null for a
     * null URI, a null cursor or an empty result, and the finally block closes the cursor on every
     * path, exceptions included.
     */
    fun getFilePath(context: Context, uri: Uri?): String? {
        var cursor: Cursor? = null
        val projection = arrayOf(
            MediaStore.MediaColumns.DATA
        )
        if (uri == null) {
            return null
        }
        try {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            return if (cursor != null && cursor.moveToFirst()) {
                val column_index: Int = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                cursor.getString(column_index)
            } else null
        } finally {
            cursor?.close()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The gallery branch does not check resultCode; a cancelled pick normally returns no data
        // intent, which skips the upload.
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    val filePath: String? = activity?.let { getFilePath(it, contentURI) }

                    imageFilePath = filePath.toString()

                    // An empty path skips the upload, so no request is sent without an image
                    // location.
                    if (imageFilePath != "") {
                        upload()
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera app writes into the file given as EXTRA_OUTPUT, so the path comes from
            // imageFilePath, set in createImageFile before launch, not from data. A cancelled
            // capture leaves that file empty and uploads nothing.
            upload()
        }
    }

    /**
     * Reads the image at imageFilePath, scales it through ImageLoader with requestSize 250 by 250,
     * Base64-encodes it and posts it with the encrypted email. On a true status the returned image
     * name is appended to Api.URL_ASSET_FOLDER and loaded into foto.
     */
    fun upload() {
        val sp = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        val email = sp!!.getString(Api.KEY_EMAIL, "")

        val imageLoader = ImageLoader.init()
        val bitmap = imageLoader.from(imageFilePath).requestSize(250, 250).bitmap

        val gambar = ImageBase64.encode(bitmap)

        // Only the email is encrypted; the image goes in the separate gambar field as plain
        // Base64.
        val dataEncrypt = "email=$email"

        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, dataEncrypt)

        val stringRequest = object : StringRequest(
            Request.Method.POST, Api.URL_PROFILE_UPLOAD,
            Response.Listener<String> { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getBoolean("status")
                    // getString throws JSONException when image is absent, so a response without
                    // it shows the Error toast even when status is false.
                    val img = jsonObject.getString("image")
                    if (status) {
                        Picasso.with(context).load(Api.URL_ASSET_FOLDER + img)
                            .error(R.drawable.ic_user_blank).into(foto)
                    }
                } catch (e: JSONException) {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener {
                Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
            })
        {
            override fun getHeaders(): Map<String, String> {
                val credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS
                // NO_WRAP keeps the encoded credentials on one line, because a line break would
                // make the header value invalid.
                val encodedAuth = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Basic $encodedAuth"
                params["apikey"] = Api.KEY_APIKEY

                return params
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val param = HashMap<String, String>()
                // The ciphertext is URL-encoded, passed through Api.toHexString and sent as the
                // data form field.
                param["data"] = Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))
                param["gambar"] = gambar
                return param
            }

            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded;"
            }
        }

        val requestQueue = Api.requestQueue(requireActivity())
        requestQueue.add(stringRequest)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    fun profil(c: Context) {
        settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_PERMANENT, Context.MODE_PRIVATE)
        // A missing email key gives an empty string, so the request is still sent with an empty
        // email value.
        val email = settings!!.getString(Api.KEY_EMAIL, "")

        val dataEncrypt = "email=$email"

        val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, dataEncrypt)

        val requestQueue = Api.requestQueue(c)
        // The encrypted query goes into the URL itself, after Api.URL_PROFIL and the data= key,
        // because this is a GET with no body.
        val url = Api.URL_PROFIL + "data=" + Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))
        val jsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null,
            Response.Listener { response ->

                try {
                    val jsonArray = response.getJSONArray("results")

                    var uuid = ""
                    var img = ""
                    var hp = ""
                    // Each row overwrites the three variables, so only the last element of results
                    // is shown; an empty array leaves all three as empty strings.
                    for (i in 0 until jsonArray.length()) {

                        val jo = jsonArray.getJSONObject(i)
                        uuid = jo.getString("uuid")
                        img = jo.getString("foto")
                        hp = jo.getString("hp")

                    }

                    // A photo value containing http, in any case, is loaded as a full URL; any
                    // other value is taken as a file name under Api.URL_ASSET_FOLDER. For example
                    // an empty img takes the else branch and loads the folder URL itself, which
                    // falls back to ic_user_blank on error.
                    if(img.contains("http", true)) {
                        // The name field shows uuid in upper case, using the default locale.
                        etNama!!.setText(uuid.uppercase(Locale.getDefault()))
                        etHP!!.setText("" + hp)
                        if(!img.equals("")) {
                            Picasso.with(context).load(img)
                                .error(R.drawable.ic_user_blank).into(foto)
                        }
                    } else {
                        etNama!!.setText(uuid.uppercase(Locale.getDefault()))
                        etHP!!.setText("" + hp)
                        Picasso.with(context).load(Api.URL_ASSET_FOLDER + img)
                            .error(R.drawable.ic_user_blank).into(foto)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                VolleyLog.d("xx", "Error: " + error.message)
            })
        {
            override fun getHeaders(): Map<String, String> {
                val credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val encodedAuth = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Basic $encodedAuth"
                params["apikey"] = Api.KEY_APIKEY

                return params
            }
        }
        // 500000 ms is a timeout of about 8.3 minutes per attempt, with Volley's default retry
        // count and backoff multiplier.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Walks the ContextWrapper chain through baseContext until it reaches an AppCompatActivity; it
     * returns null when the chain ends in a context that is not a wrapper.
     */
    fun Context.scanForActivity(): AppCompatActivity? {
        return when (this) {
            is AppCompatActivity -> this
            is ContextWrapper -> baseContext.scanForActivity()
            else -> null
        }
    }

    /**
     * Same walk as scanForActivity, but it stops at any Activity, not only an AppCompatActivity.
     */
    fun Context.getActivity(): Activity? {
        return when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.getActivity()
            else -> null
        }
    }

    /**
     * Posts email, name and phone as one encrypted data field to Api.URL_UPDATE_PROFILE. It opens
     * DashboardActivity on a true status and on any network error; a false status or bad JSON
     * leaves the sheet open.
     */
    fun simpan(c:Context, nama: String, hp: String) {
        val sp = c.getSharedPreferences(Api.PARAM_DATA_PERMANENT, Activity.MODE_PRIVATE)
        val email = sp!!.getString(Api.KEY_EMAIL, "")

        val requestQueue: RequestQueue

        val stringRequest = object : StringRequest(
            Request.Method.POST, Api.URL_UPDATE_PROFILE,
            Response.Listener<String> { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val success = jsonObject.getBoolean("status")

                    if(success == true) {
                        // The flag goes into PARAM_DATA_PREMIUM, a different preferences file from
                        // the one the email is read from. commit writes synchronously, so the
                        // value is stored before DashboardActivity starts.
                        val sp_ = c.getSharedPreferences(Api.PARAM_DATA_PREMIUM, Activity.MODE_PRIVATE)
                        val edit = sp_!!.edit()
                        edit.putInt(Api.KEY_UBAH_PROFILE_DARI, 1)
                        edit.commit()

                        val i = Intent(c, DashboardActivity::class.java)
                        startActivity(i)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            ,
            Response.ErrorListener { error ->
                val i = Intent(activity, DashboardActivity::class.java)
                // The error path builds its intent from the fragment's activity rather than from
                // c.
                startActivity(i)
            })
        {
            override fun getHeaders(): Map<String, String> {
                val credentials = Api.AUTH_USER + ":" + Api.AUTH_PASS
                val encodedAuth = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Basic $encodedAuth"
                params["apikey"] = Api.KEY_APIKEY

                return params

            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                // The fields are URL-encoded and joined into one query-style string before
                // encryption, e.g. "email=e&nama=n&hp=h". The whole string becomes a single
                // encrypted "data" field.
                val dataEncrypt = "email="+ URLEncoder.encode(email, "utf-8") + "&nama=" + URLEncoder.encode(nama, "utf-8") + "&hp=" + URLEncoder.encode(hp, "utf-8")

                val encryptedMsg = AESCrypt.encrypt(Api.KEY_EIS, dataEncrypt)
                val params = HashMap<String, String>()

                params["data"] = Api.toHexString(URLEncoder.encode(encryptedMsg, "utf-8"))

                return params
            }

            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded;"
            }
        }

        requestQueue = Api.requestQueue(c)
        // 5000000 ms is roughly 83 minutes.
        val socketTimeout = 5000000

        // Single attempt with a very long timeout
        val policy: RetryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return socketTimeout
            }

            override fun getCurrentRetryCount(): Int {
                return 0
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Rethrowing the error tells Volley not to retry, so the first failure goes
                // straight to the ErrorListener.
                throw error
            }
        }

        stringRequest.retryPolicy = policy
        requestQueue.add(stringRequest)

    }

}
