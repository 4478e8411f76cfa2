/*
 * Builds and shows a modal progress dialog from the initial_dialog layout, with an optional title.
 * The card gets a translucent black background, and the spinner and title are drawn in white.
 * show(context) passes a null title to the two-argument show. That method needs an Activity
 * because it casts the context to get a layout inflater. The built dialog is stored in the dialog
 * field and returned so the caller can dismiss it.
 */
package com.valriria.koneksiku.module.usaha.premium

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.valriria.koneksiku.R

class CustomProgressDialog {

    /**
     * Set again on every show call; reading it before the first show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: CustomDialog

    fun show(context: Context): Dialog {
        return show(context, null)
    }

    fun show(context: Context, title: CharSequence?): Dialog {
        // The cast throws ClassCastException for any context that is not an Activity, such as an
        // application context.
        val activity = context as Activity
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.initial_dialog, null)

        // A null title leaves whatever text the layout defines for cp_title.
        if (title != null) {
            val titleLayout = dialogView.findViewById<TextView>(R.id.cp_title)
            titleLayout.text = title
        }

        val cardLayout = dialogView.findViewById<CardView>(R.id.cp_cardview)
        // ARGB form: alpha 0x70 is 112 of 255, about 44% opaque black.
        cardLayout.setCardBackgroundColor(Color.parseColor("#70000000"))

        val progressBar = dialogView.findViewById<ProgressBar>(R.id.cp_pbar)
        val drawable = progressBar.indeterminateDrawable
        setColorFilter(
            drawable,
            ResourcesCompat.getColor(activity.resources, R.color.white, null)
        )

        // Applied whether or not a title was passed.
        dialogView.findViewById<TextView>(R.id.cp_title).setTextColor(Color.WHITE)

        dialog = CustomDialog(context)
        dialog.setContentView(dialogView)
        dialog.show()

        return dialog

    }

    private fun setColorFilter(drawable: Drawable, color: Int) {
        // BlendModeColorFilter needs API 29 (Q); older devices use the PorterDuff overload.
        // SRC_ATOP tints only the drawable's own pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        }
        else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    class CustomDialog(context: Context) : Dialog(context, R.style.CustomDialogTheme) {
        init {
            // The safe calls skip this if the dialog has no window yet.
            window?.decorView?.rootView?.setBackgroundResource(R.color.dialogBackground)

            // Consuming the system window insets stops them from reaching the dialog's views as
            // padding.
            window?.decorView?.setOnApplyWindowInsetsListener { _, insets ->
                insets.consumeSystemWindowInsets()
            }
        }
    }
}
