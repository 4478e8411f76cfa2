package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.EditText
import com.valriria.koneksiku.R

// What the kotlin-android-extensions plugin generated for activity_login; the plugin runs on K1 only.
val Activity.etEmail: EditText get() = findViewById(R.id.etEmail)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.etHP: EditText get() = findViewById(R.id.etHP)
