package com.alririo.appnewtimes

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Deja correr el hilo principal hasta que se cumple la condición (las respuestas llegan por él). */
fun esperarHasta(condicion: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condicion()) return
        Thread.sleep(25)
    }
    fail("No llegó la respuesta esperada")
}
