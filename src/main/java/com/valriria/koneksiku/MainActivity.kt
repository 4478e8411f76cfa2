package com.valriria.koneksiku

/**
 * The main screen, hosting the home and update fragments, is the dashboard.
 */
typealias MainActivity = DashboardActivity
