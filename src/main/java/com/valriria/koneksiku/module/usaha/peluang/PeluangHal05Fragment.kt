/*
 * Runs one page of a multi-step form where the user attaches document photos to a transaction.
 * Each of the eleven document tiles commits a numeric photo type to the shared preferences file
 * Api.PARAM_DATA_TRANSAKSI and opens a gallery-or-camera choice. onActivityResult() puts the
 * chosen file's path in imageFilePath and calls upload(). upload() reads the type and the
 * transaction code back from the same preferences, posts the scaled Base64 image with the
 * encrypted parameters, and sets the matching tile icon to verified or unverified. The next tile
 * posts step 5 for the transaction through proses(), and the back key is consumed on this page.
 */
package com.valriria.koneksiku.module.usaha.peluang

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

/**
 * State passes between callbacks through fields, not arguments. imageFilePath carries the file
 * from capture or pick into upload(), and the photo type travels through shared preferences. A
 * result is therefore uploaded under whatever type was last committed, which is the last tile
 * tapped.
 */
class PeluangHal05Fragment : Fragment() {

    var activityObj: Activity? = null
    var myContext : FragmentActivity? = null
    private var settings : SharedPreferences? = null
    /**
     * One animation instance is shared by every click listener here; each listener starts it on
     * the tapped view as press feedback.
     */
    internal val buttonClick = AlphaAnimation(5F, 0.1F)
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the gallery and
     * camera results apart by them.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Set by createImageFile() just before the camera launches, or by the gallery branch of
     * onActivityResult(). Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageFilePath: String
    private var layout_next : RelativeLayout? = null
    private var layout_ktp : RelativeLayout? = null
    private var layout_kk : RelativeLayout? = null
    private var layout_npwp : RelativeLayout? = null
    private var layout_buku_nikah : RelativeLayout? = null
    private var layout_bln1 : RelativeLayout? = null
    private var layout_bln2 : RelativeLayout? = null
    private var layout_bln3 : RelativeLayout? = null
    private var ivKTP : ImageView? = null
    private var ivKK : ImageView? = null
    private var ivNPWP : ImageView? = null
    private var ivBukuNikah : ImageView? = null
    private var ivBulan1 : ImageView? = null
    private var ivBulan2 : ImageView? = null
    private var ivBulan3 : ImageView? = null
    private var layout_sertifikat1 : RelativeLayout? = null
    private var layout_sertifikat2 : RelativeLayout? = null
    private var layout_sertifikat3 : RelativeLayout? = null
    private var layout_sertifikat4 : RelativeLayout? = null
    private var ivSertifikat1 : ImageView? = null
    private var ivSertifikat2 : ImageView? = null
    private var ivSertifikat3 : ImageView? = null
    private var ivSertifikat4 : ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityObj = activity
        // Restores the path that onSaveInstanceState stored, so a CAMERA result delivered to a
        // recreated fragment still finds its file. With no saved state the field stays
        // uninitialized.
        savedInstanceState?.getString("imageFilePath")?.let { imageFilePath = it }
    }

    // The camera may outlive this process; the path of its file comes back with the saved state.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check is needed because reading an unset lateinit throws; before any
        // photo flow has started there is nothing to save.
        if (::imageFilePath.isInitialized) outState.putString("imageFilePath", imageFilePath)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val vw: View = inflater.inflate(R.layout.fragment_peluang_hal_05, container, false)

        // Every view found here is later dereferenced with !!, so the inflated layout must contain
        // each of these ids.
        layout_next = vw.findViewById(R.id.layout_next)
        layout_ktp = vw.findViewById(R.id.layout_ktp)
        layout_kk = vw.findViewById(R.id.layout_kk)
        layout_npwp = vw.findViewById(R.id.layout_npwp)
        layout_buku_nikah = vw.findViewById(R.id.layout_buku_nikah)
        layout_bln1 = vw.findViewById(R.id.layout_bln1)
        layout_bln2 = vw.findViewById(R.id.layout_bln2)
        layout_bln3 = vw.findViewById(R.id.layout_bln3)

        ivKTP = vw.findViewById(R.id.ivKTP)
        ivKK = vw.findViewById(R.id.ivKK)
        ivNPWP = vw.findViewById(R.id.ivNPWP)
        ivBukuNikah = vw.findViewById(R.id.ivBukuNikah)
        ivBulan1 = vw.findViewById(R.id.ivBulan1)
        ivBulan2 = vw.findViewById(R.id.ivBulan2)
        ivBulan3 = vw.findViewById(R.id.ivBulan3)

        layout_sertifikat1 = vw.findViewById(R.id.layout_sertifikat1)
        layout_sertifikat2 = vw.findViewById(R.id.layout_sertifikat2)
        layout_sertifikat3 = vw.findViewById(R.id.layout_sertifikat3)
        layout_sertifikat4 = vw.findViewById(R.id.layout_sertifikat4)

        ivSertifikat1 = vw.findViewById(R.id.ivSertifikat1)
        ivSertifikat2 = vw.findViewById(R.id.ivSertifikat2)
        ivSertifikat3 = vw.findViewById(R.id.ivSertifikat3)
        ivSertifikat4 = vw.findViewById(R.id.ivSertifikat4)

        // Each tile listener runs the same three steps: animate, commit the tile's type code under
        // Api.KEY_FOTO_JENIS, then show the picture dialog. The code written here, 1, is the one
        // upload() maps back to ivKTP.
        layout_ktp!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "1")
                // commit() writes synchronously, so the type is on disk before the picker or
                // camera takes over. It survives even if this process is recreated before the
                // result returns.
                editor.commit()

                showPictureDialog()
            }
        })

        // Type 2, which upload() answers with ivKK.
        layout_kk!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "2")
                editor.commit()

                showPictureDialog()
            }
        })

        // Type 3, which upload() answers with ivNPWP.
        layout_npwp!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "3")
                editor.commit()

                showPictureDialog()
            }
        })

        // Type 4, which upload() answers with ivBukuNikah.
        layout_buku_nikah!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "4")
                editor.commit()

                showPictureDialog()
            }
        })

        // Types 5, 6 and 7 belong to the three bulan tiles and map to ivBulan1, ivBulan2 and
        // ivBulan3.
        layout_bln1!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "5")
                editor.commit()

                showPictureDialog()
            }
        })

        layout_bln2!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "6")
                editor.commit()

                showPictureDialog()
            }
        })

        layout_bln3!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "7")
                editor.commit()

                showPictureDialog()
            }
        })

        // Types 8 to 11 belong to the four certificate tiles and map to ivSertifikat1 to
        // ivSertifikat4 in upload().
        layout_sertifikat1!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "8")
                editor.commit()

                showPictureDialog()
            }
        })

        layout_sertifikat2!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "9")
                editor.commit()

                showPictureDialog()
            }
        })

        layout_sertifikat3!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "10")
                editor.commit()

                showPictureDialog()
            }
        })

        layout_sertifikat4!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                settings = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = settings!!.edit()
                editor.putString(Api.KEY_FOTO_JENIS, "11")
                editor.commit()

                showPictureDialog()
            }
        })

        // Sends the step without any photo; it uses the root view's context for the request queue
        // and the toasts.
        layout_next!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                view!!.startAnimation(buttonClick)
                proses(vw.context)
            }
        })

        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        vw.isFocusableInTouchMode = true
        vw.requestFocus()
        vw.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Consume the back key on this page
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        return vw
    }

    /**
     * The item indexes must match the array order: 0 opens the gallery and 1 opens the camera.
     * Dismissing the dialog does nothing, and the committed type stays as it is.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity)
        pictureDialog.setTitle("Take Photo")
        val pictureDialogItems = arrayOf("Gallery","Camera")
        pictureDialog.setItems(pictureDialogItems
        ) { _, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    /**
     * Asks an image picker for one item from external media; the content URI comes back in the
     * result Intent's data under request code GALLERY.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Creates the target file first so the camera has somewhere to write. If no activity resolves
     * the intent, nothing is launched and the empty file remains. Only createImageFile() can raise
     * the IOException caught below.
     */
    private fun takePhotoFromCamera() {
        try {
            val photoFile: File = createImageFile()
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
// Ensure that there's a camera activity to handle the intent
                takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
                    // The authority must match a FileProvider declared for this app whose paths
                    // cover storageDir, otherwise getUriForFile throws IllegalArgumentException.
                    // The content URI lets the camera app write to a file it cannot reach by path.
                    val photoURI = FileProvider.getUriForFile(
                            requireContext(),
                            "com.valriria.koneksiku.fileprovider",
                            photoFile
                    )
                    // With EXTRA_OUTPUT set, the camera writes the full image to the file, which
                    // is why the CAMERA branch of onActivityResult ignores the returned Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The request is started from the fragment, so the result arrives in this
                    // fragment's onActivityResult rather than only the activity's.
                    startActivityForResult(takePictureIntent, CAMERA)
                }
            }
        }catch (e: IOException) {
            Toast.makeText(requireContext(), "Could not create file!", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
// Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name is JPEG_ followed by the yyyyMMdd_HHmmss stamp and an underscore.
        // createTempFile then appends generated characters and .jpg, so two captures in the same
        // second still get distinct files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This is the app's own external pictures directory, which needs no storage permission.
        val storageDir: File = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // mkdirs creates any missing parents. If the directory is still unusable, createTempFile
        // throws IOException to the caller.
        if(!storageDir.exists()) storageDir.mkdirs()
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        )
        // The path is recorded before the camera launches; the CAMERA branch of onActivityResult
        // uploads exactly this file.
        imageFilePath = image.absolutePath
        return image
    }

    /**
     * Resolves a content URI to a filesystem path by reading the MediaStore DATA column of the
     * first row. It returns null for a null URI, a null cursor or an empty result. The finally
     * block closes the cursor on every exit, including the early returns.
     */
    fun getFilePath(context: Context, uri: Uri?): String? {
        var cursor: Cursor? = null
        val projection = arrayOf(
                MediaStore.Files.FileColumns.DATA
        )
        try {
            if (uri == null) {
                return null
            }
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider does not
                // expose the DATA column.
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gallery branch acts only when the picker returned an Intent; its data URI is turned
        // into a path that ImageLoader can open.
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    imageFilePath = getActivity()?.let { getFilePath(it, contentURI) }.toString()
                    if(imageFilePath != ""){
                        upload()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show()
                }
            }

        } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera writes straight to the file made by createImageFile(), whose path is
            // already in imageFilePath. A cancelled capture uploads nothing.
            upload()
        }
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle attached.
         */
        fun newInstance(param1: String, param2: String) =
            PeluangHal05Fragment().apply {
                arguments = Bundle()
            }

        /**
         * Returns the full display height in pixels from the system resources, not the height of
         * this fragment's window.
         */
        fun getScreenHeight(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        private val TAG = PeluangHal05Fragment::class.java.simpleName
        private val IMAGE_DIRECTORY = "/koneksiku"
    }

    /**
     * Posts the fifth step for the stored transaction code. A missing code leaves the value empty,
     * giving step=5&kodtran= as the body.
     */
    fun proses(c: Context){
        val sharedPreference = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)

        val param = "step=5&kodtran=" + sharedPreference.getString(Api.KEY_KODTRAN, "")
        val stringRequest = object : StringRequest(Request.Method.POST, Api.URL_PELUANG,
                Response.Listener<String> { response ->
                    val jsonObject = JSONObject(response)
                    // A reply whose status is false shows nothing; only true gets the saved toast.
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(c, "Data telah disimpan", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener {
                    Toast.makeText(c, "Error", Toast.LENGTH_SHORT).show()
                }) {
            // Overriding getBody bypasses getParams, so the body is this raw string, for example
            // step=5&kodtran=A1 for code A1.
            override fun getBody(): ByteArray {
                return param.toByteArray()
            }
        }

        val requestQueue = Api.requestQueue(c)
        requestQueue.add(stringRequest)
    }

    /**
     * Reads the transaction code and photo type, shrinks and Base64-encodes the image at
     * imageFilePath, and posts both. On a true status the matching icon becomes ic_verified; on
     * any Volley error it becomes ic_unverified.
     */
    fun upload(){
        val sharedPreference = requireActivity().getSharedPreferences(Api.PARAM_DATA_TRANSAKSI, Context.MODE_PRIVATE)
        val kodtran: String? = sharedPreference.getString(Api.KEY_KODTRAN, "")
        val jenis: String? = sharedPreference.getString(Api.KEY_FOTO_JENIS, "")

        // imageFilePath must already hold a readable path; both callers in onActivityResult set it
        // before calling here. The loader is asked for a 250 by 250 size.
        val bitmap = ImageLoader.init().from(imageFilePath).requestSize(250, 250).bitmap
        val encodedImage = ImageBase64.encode(bitmap)
        // For code A1 and type 3 this builds kodtran=A1&jenis=3, which AESCrypt.encrypt then turns
        // into the param value using Api.KEY_EIS.
        val param = "kodtran=" + kodtran + "&jenis=" + jenis

        val encrypted = AESCrypt.encrypt(Api.KEY_EIS, param)

        val stringRequest = object : StringRequest(Request.Method.POST, Api.URL_PELUANG_UPLOAD,
                Response.Listener<String> { response ->
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getBoolean("status")
                    // A false status leaves the icon unchanged and shows no toast.
                    if(status) {
                        // Same type-to-view mapping as the tile listeners. A type outside 1 to 11
                        // changes no icon, but the saved toast still appears.
                        if(jenis == "1"){
                            ivKTP!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "2"){
                            ivKK!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "3"){
                            ivNPWP!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "4"){
                            ivBukuNikah!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "5"){
                            ivBulan1!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "6"){
                            ivBulan2!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "7"){
                            ivBulan3!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "8"){
                            ivSertifikat1!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "9"){
                            ivSertifikat2!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "10"){
                            ivSertifikat3!!.setImageResource(R.drawable.ic_verified)
                        } else if(jenis == "11"){
                            ivSertifikat4!!.setImageResource(R.drawable.ic_verified)
                        }

                        Toast.makeText(activity, "Data telah disimpan", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    if(jenis == "1"){
                        ivKTP!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "2"){
                        ivKK!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "3"){
                        ivNPWP!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "4"){
                        ivBukuNikah!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "5"){
                        ivBulan1!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "6"){
                        ivBulan2!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "7"){
                        ivBulan3!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "8"){
                        ivSertifikat1!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "9"){
                        ivSertifikat2!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "10"){
                        ivSertifikat3!!.setImageResource(R.drawable.ic_unverified)
                    } else if(jenis == "11"){
                        ivSertifikat4!!.setImageResource(R.drawable.ic_unverified)
                    }

                    // Any error Volley reports, whether network or HTTP status, has already marked
                    // the tile unverified before this toast.
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
                }) {
            // StringRequest does not override getBody here, so Volley form-encodes this map with
            // its default encoding. The Base64 image and the encrypted value are sent as the
            // fields image and param.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["param"] = encrypted
                params["image"] = encodedImage
                return params
            }
        }

        val requestQueue = Api.requestQueue(requireActivity())
        requestQueue.add(stringRequest)
    }
}
