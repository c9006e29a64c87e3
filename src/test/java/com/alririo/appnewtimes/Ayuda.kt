package com.alririo.appnewtimes

import android.os.Looper
import android.view.View
import android.widget.EditText
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Deja correr el hilo principal hasta que se cumple la condición (las respuestas llegan por él). */
fun esperarHasta(condicion: () -> Boolean) {
    // Up to 400 rounds of 25 ms, about 10 s, before failing.
    repeat(400) {
        // Idle before checking, so a reply already queued is handled in the first round.
        shadowOf(Looper.getMainLooper()).idle()
        if (condicion()) return
        Thread.sleep(25)
    }
    fail("No llegó la respuesta esperada")
}

/** Rellena el primer paso del registro (la contraseña con un espacio que se recorta) y lo envía. */
fun rellenarRegistro(registro: RegistroActivity, email: String) {
    // Only the first password has a trailing space, so the form must trim before comparing.
    mapOf(R.id.emailRegistro to email, R.id.passwordRegistro to "clave1 ", R.id.passwordRepetida to "clave1",
        R.id.nombre to "Ana", R.id.apellidos to "López", R.id.fechaNacimiento to "5/3/2000")
        .forEach { (id, texto) -> registro.findViewById<EditText>(id).setText(texto) }
    registro.findViewById<View>(R.id.botonRegistrar).performClick()
}
