/*
 * Drives the login screen against the local club server. Each test sets a device id, types
 * credentials, taps accept and then idles the main looper until the outcome shows. Between them
 * the tests cover the four validation answers: a match opens home and saves the session, a wrong
 * device or an unauthorised member each raise a toast, and a wrong password does nothing visible.
 */
package com.alririo.appnewtimes

import android.content.Context
import android.widget.CheckBox
import android.widget.EditText
import lanzador.ID_DISPOSITIVO
import lanzador.prepararDispositivo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// Las ramas de validacion-usuario.php contra el stand-in del servidor
@RunWith(RobolectricTestRunner::class)
class AccesoTest {

    private fun acceder(email: String, password: String, idDispositivo: String = ID_DISPOSITIVO, recordar: Boolean = false): MainActivity {
        // Must come before the activity is built, so the server is running on freshly seeded data
        // and ANDROID_ID holds the given id.
        prepararDispositivo(idDispositivo)
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The spaces around the email mean the login must trim it; the saved session and the extra
        // are compared with the bare address.
        actividad.findViewById<EditText>(R.id.usuarioAcceso).setText(" $email ")
        actividad.findViewById<EditText>(R.id.passwordAcceso).setText(password)
        actividad.findViewById<CheckBox>(R.id.chkBoxSesion).isChecked = recordar
        actividad.findViewById<android.view.View>(R.id.botonAceptar).performClick()
        return actividad
    }

    @Test
    fun socioAutorizadoEnSuDispositivoEntraYGuardaLaSesion() {
        val actividad = acceder("socio@club.example", "club2026", recordar = true)
        esperarHasta { shadowOf(actividad).peekNextStartedActivity() != null }
        val abierta = shadowOf(actividad).nextStartedActivity
        assertEquals(InicioActivity::class.java.name to "socio@club.example", abierta.component!!.className to abierta.getStringExtra("emailUsuario"))
        val datos = actividad.getSharedPreferences("com.alririo.appnewtimes", Context.MODE_PRIVATE)
        assertEquals(true, datos.getBoolean("estado_box_sesion", false))
        assertEquals("socio@club.example", datos.getString("nombre_usuario_sesion", null))
    }

    @Test
    fun otroDispositivoNoEstaAutorizado() {
        // Correct email and password with a different device id, so only the server's device
        // comparison can fail.
        acceder("socio@club.example", "club2026", idDispositivo = "ffffffffffffffff")
        esperarHasta { ShadowToast.getTextOfLatestToast() == "El dispositivo usado no está autorizado" }
    }

    @Test
    fun socioSinAutorizarRecibeSuAviso() {
        // The member uses its own device id, so this message can only come from the server's
        // authorisation check.
        acceder("pendiente@club.example", "espera2026", idDispositivo = "0f1e2d3c4b5a6978")
        esperarHasta { ShadowToast.getTextOfLatestToast() == "Todavía no ha sido autorizado el acceso" }
    }

    @Test
    fun passwordErroneaNoAbreNadaNiAvisa() {
        val actividad = acceder("socio@club.example", "otra")
        // Success here is the absence of any result, so a fixed wait of about one second replaces
        // esperarHasta and gives the reply time to arrive before the asserts.
        repeat(40) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertNull(shadowOf(actividad).nextStartedActivity)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
