package com.valriria.koneksiku.module.home.pelaksanaan

/**
 * Going on as pelaksana is the register screen.
 */
typealias PelaksanaActivity = com.valriria.koneksiku.module.register.pelaksana.PelaksanaActivity
