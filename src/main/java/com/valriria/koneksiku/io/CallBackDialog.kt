/*
 * Single-method callback through which a dialog can be asked to close.
 */
package com.valriria.koneksiku.io

interface CallBackDialog {
    fun closeDialog()
}
