/*
 * Lets the user attach a photo for each of seven documents, taken from the gallery or the camera,
 * and uploads each photo as soon as it is chosen. Tapping a document layout saves a type code from
 * "1" to "7" under Api.KEY_FOTO_JENIS in shared preferences and opens a source dialog. The picker
 * or camera reports back through onActivityResult, which makes sure imageFilePath points at the
 * image and then calls upload. upload reads that code and kodtran from preferences, posts the
 * encoded image with encrypted parameters, and sets the matching image view's icon from the reply.
 * The next layout calls proses, which posts a step marker with kodtran.
 */
package com.valriria.koneksiku.module.usaha.kerjasama

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valriria.koneksiku.R
import com.valriria.koneksiku.aes.AESCrypt
import com.valriria.koneksiku.config.Api
import com.kosalgeek.android.photoutil.ImageBase64
import com.kosalgeek.android.photoutil.ImageLoader

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class KerjasamaHal05Fragment : Fragment() {

    var activityObj: Activity? = null
    /**
     * Loaded again on every document tap. proses and upload read preferences into their own locals
     * instead of using this field.
     */
    private var settings: SharedPreferences? = null

    /**
     * Tappable rows: seven start a photo for one document type, and layout_next sends the step.
     */
    private var layout_next: RelativeLayout? = null
    private var layout_ktp: RelativeLayout? = null
    private var layout_kk: RelativeLayout? = null
    private var layout_npwp: RelativeLayout? = null
    private var layout_buku_nikah: RelativeLayout? = null
    private var layout_skck: RelativeLayout? = null
    private var layout_bank: RelativeLayout? = null
    private var layout_sertifikat: RelativeLayout? = null

    /**
     * Each view shows the verified or unverified icon for one document after its upload replies.
     * upload picks the view from the stored type code.
     */
    private var ivKTP: ImageView? = null
    private var ivKK: ImageView? = null
    private var ivNPWP: ImageView? = null
    private var ivBukuNikah: ImageView? = null
    private var ivSKCK: ImageView? = null
    private var ivBank: ImageView? = null
    private var ivSertifikat: ImageView? = null

    var myContext: FragmentActivity? = null

    /**
     * Path of the image that upload will read. It is set by createImageFile before a capture, by
     * onActivityResult after a gallery pick, or restored in onCreate. It must be set before upload
     * runs, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageFilePath: String
    internal val buttonClick = AlphaAnimation(5F, 0.1F)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
        // The key must match the one written in onSaveInstanceState, so a CAMERA result that
        // arrives after the fragment is recreated still finds its file.
        savedInstanceState?.getString("imageFilePath")?.let { imageFilePath = it }
    }

    // The camera may outlive this process; the path of its file comes back with the saved state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard is needed because the property stays unset until the first capture or pick,
        // and reading it would throw.
        if (::imageFilePath.isInitialized) outState.putString("imageFilePath", imageFilePath)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_kerjasama_hal_05, container, false)

        layout_next = view.findViewById(R.id.layout_next)
        layout_ktp = view.findViewById(R.id.layout_ktp)
        layout_kk = view.findViewById(R.id.layout_kk)
        layout_npwp = view.findViewById(R.id.layout_npwp)
        layout_buku_nikah = view.findViewById(R.id.layout_buku_nikah)
        layout_skck = view.findViewById(R.id.layout_skck)
        layout_bank = view.findViewById(R.id.layout_bank)
        layout_sertifikat = view.findViewById(R.id.layout_sertifikat)

        ivKTP = view.findViewById(R.id.ivKTP)
        ivKK = view.findViewById(R.id.ivKK)
        ivNPWP = view.findViewById(R.id.ivNPWP)
        ivBukuNikah = view.findViewById(R.id.ivBukuNikah)
        ivSKCK = view.findViewById(R.id.ivSKCK)
        ivBank = view.findViewById(R.id.ivBank)
        ivSertifikat = view.findViewById(R.id.ivSertifikat)

        // All seven document layouts follow this pattern, with codes "1" to "7" in the order
        // below, and upload maps each code back to the image view in the same order. commit writes
        // before returning, so the code is already stored when the result comes back later.
        layout_ktp!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "1")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_kk!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "2")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_npwp!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "3")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_buku_nikah!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "4")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_skck!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "5")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_bank!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "6")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        layout_sertifikat!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)

                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
                val settings_editor = settings!!.edit()
                settings_editor.putString(Api.KEY_FOTO_JENIS, "7")
                settings_editor.commit()

                showPictureDialog()
            }
        })

        // The step is posted right away and does not wait for uploads that are still in flight.
        layout_next!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonClick)
                proses(view.context)
            }
        })

        // The view has to hold focus, or its key listener receives no key events.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Swallow the back key on this page
        view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the down event of back is consumed. Its up event and every other key return
                // false and pass on to the host.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            return true
                        }
                    }
                }
                return false
            }
        })

        return view
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity)
        pictureDialog.setTitle("Take Photo")
        val pictureDialogItems = arrayOf("Gallery", "Camera")
        // which is the index into pictureDialogItems, so 0 is Gallery and 1 is Camera. Reordering
        // the array means changing this when.
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallary()

                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    /**
     * Request codes that onActivityResult uses to tell the two sources apart, so they must stay
     * distinct.
     */
    private val GALLERY = 1
    private val CAMERA = 2

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
                Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        // The pick arrives in onActivityResult under GALLERY, with the content URI of the chosen
        // image in data.data.
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        try {
            // The file is created first so its path is already in imageFilePath when the camera
            // writes to it. An IOException skips the launch and shows the toast.
            val photoFile = createImageFile()

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // If no app handles image capture, nothing starts and no message is shown.
            if (cameraIntent.resolveActivity(requireActivity().packageManager) != null) {
                // getUriForFile throws IllegalArgumentException if this authority or the file's
                // folder is not configured for the FileProvider.
                val photoURI = FileProvider.getUriForFile(requireContext(), "com.valriria.koneksiku.fileprovider", photoFile)
                // With EXTRA_OUTPUT set, the camera writes the full image into photoFile rather
                // than returning it in the result intent. This is why the CAMERA branch ignores
                // data.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, CAMERA)
            }
        } catch (ex: IOException) {
            Toast.makeText(requireContext(), "Could not create file!", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // App-specific pictures folder, created on first use if missing.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (!storageDir!!.exists()) {
            storageDir.mkdirs()
        }

        // createTempFile puts a generated string between the prefix and ".jpg", so two captures in
        // the same second still get separate files.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir      /* directory */
        )

        // Keep the path for upload()
        imageFilePath = image.absolutePath
        return image
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row. It
     * returns null for a null URI, a null cursor or an empty result.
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
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no DATA column.
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                return cursor.getString(column_index)
            }
        } finally {
            // Runs on every path, including the early return inside try, so the cursor is always
            // closed.
            cursor?.close()
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // GALLERY sets imageFilePath here from the picked URI. CAMERA relies on the path that
        // createImageFile stored before the capture started, and uploads only a taken photo.
        if (requestCode == GALLERY) {
            // A cancelled pick usually comes back with null data, and then nothing is uploaded.
            if (data != null) {
                val contentURI = data.data

                try {
                    // The resolved path replaces any earlier value before upload reads it, so a
                    // gallery pick overrides a previous capture's file.
                    imageFilePath = activity?.let { getFilePath(it, contentURI) }.toString()

                    if(imageFilePath != "") {
                        upload()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }

        } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            upload()
        }
    }

    /**
     * Posts the step marker for the stored transaction. kodtran falls back to an empty string if
     * it was never saved.
     */
    fun proses(c: Context){
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val params = "step=5&kodtran=" + settings.getString(Api.KEY_KODTRAN,"").toString()

        val request = object : StringRequest(
            Request.Method.POST,
            Api.URL_KERJASAMA,
            Response.Listener<String> { response ->
                val jObjResponse = JSONObject(response)
                // A false status shows nothing. A reply without a boolean "status", or a body that
                // is not JSON, throws JSONException inside the listener.
                if (jObjResponse.getBoolean("status")) {
                    Toast.makeText(c, "Data telah disimpan", Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener {
                // Any network or HTTP error shows this generic toast. The error is not inspected.
                Toast.makeText(c, "Error", Toast.LENGTH_SHORT).show()
            }
        ) {
            // The step parameters are sent encrypted
            override fun getParams(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                // For kodtran "A1", the plain text "step=5&kodtran=A1" is encrypted with
                // Api.KEY_EIS, and only the ciphertext is sent, under "params".
                map["params"] = AESCrypt.encrypt(Api.KEY_EIS, params)
                return map
            }
        }
        val requestQueue = Api.requestQueue(c)
        requestQueue.add(request)
    }

    /**
     * Loads imageFilePath through ImageLoader with requestSize(250, 250), encodes the bitmap with
     * ImageBase64, and posts it together with the type code saved by the last tap.
     */
    fun upload(){
        val settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val kodtran = settings.getString(Api.KEY_KODTRAN,"")
        val jenis = settings.getString(Api.KEY_FOTO_JENIS,"")

        // The image is loaded and encoded on the calling thread before the request is queued.
        val bitmap = ImageLoader.init().from(this.imageFilePath).requestSize(250, 250).bitmap
        val encodedImage = ImageBase64.encode(bitmap)

        // For kodtran "A1" and code "3", this gives "kodtran=A1&jenis=3". It is encrypted once
        // here, so getParams returns the same ciphertext each time it is called.
        val params = "kodtran=" + kodtran + "&jenis=" + jenis
        val encrypted = AESCrypt.encrypt(Api.KEY_EIS, params)

        val request = object : StringRequest(
                Request.Method.POST,
                Api.URL_KERJASAMA_UPLOAD,
                Response.Listener { response ->
                    val jObjResponse = JSONObject(response)
                    val status = jObjResponse.getBoolean("status")

                    // Codes "1" to "6" have their own branches. Any other value, "7" included,
                    // lands on ivSertifikat.
                    if (status) {
                        if(jenis == "1"){
                            ivKTP!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "2") {
                            ivKK!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "3") {
                            ivNPWP!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "4") {
                            ivBukuNikah!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "5") {
                            ivSKCK!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "6") {
                            ivBank!!.setImageResource(R.drawable.ic_verified)
                        } else {
                            ivSertifikat!!.setImageResource(R.drawable.ic_verified)
                        }

                        // A reply with status false changes no icon and shows no toast.
                        Toast.makeText(activity, "Data telah disimpan", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    // On a network or HTTP error, the same code-to-view mapping marks the document
                    // unverified.
                    if(jenis == "1"){
                        ivKTP!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "2") {
                        ivKK!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "3") {
                        ivNPWP!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "4") {
                        ivBukuNikah!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "5") {
                        ivSKCK!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "6") {
                        ivBank!!.setImageResource(R.drawable.ic_unverified)
                    } else {
                        ivSertifikat!!.setImageResource(R.drawable.ic_unverified)
                    }

                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
                }
        ) {
            // Encrypted parameters plus the Base64 encoded photo
            override fun getParams(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                map["params"] = encrypted
                map["image"] = encodedImage
                // The type code is sent in plain text as well as inside the encrypted params.
                map["jenis"] = jenis.toString()
                return map
            }
        }
        // requireActivity throws IllegalStateException if the fragment is detached when upload
        // runs.
        val requestQueue = Api.requestQueue(requireActivity())
        requestQueue.add(request)
    }

    companion object {
        private val TAG = KerjasamaHal05Fragment::class.java.simpleName
        private val IMAGE_DIRECTORY = "/koneksiku"

        fun newInstance(param1: String, param2: String) =
            KerjasamaHal05Fragment().apply {
                arguments = Bundle().apply {}
            }

        /**
         * Full display height in pixels from the system resources, read again on every access.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels
    }
}
