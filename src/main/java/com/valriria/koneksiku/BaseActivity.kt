/*
 * Common superclass for the app's activities; it adds nothing to AppCompatActivity.
 */
package com.valriria.koneksiku

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
