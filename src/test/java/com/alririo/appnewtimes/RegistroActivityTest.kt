/*
 * Tests the first registration step, opened as a user reaches it, from the login's register
 * button. It covers the date dialog, the order of the form checks and their toasts, and both
 * answers of the server's existence check. A taken email is refused, and a new one moves to the
 * photo step carrying the form data.
 */
package com.alririo.appnewtimes

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import lanzador.prepararDispositivo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegistroActivityTest {
    private lateinit var actividad: RegistroActivity

    // Se llega al registro como lo hace el usuario: desde el botón registrar del acceso
    @Before
    fun abrir() {
        prepararDispositivo()
        val acceso = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        acceso.findViewById<View>(R.id.registrar).performClick()
        // Building from the intent the login started gives registration the same intent it gets in
        // use.
        actividad = Robolectric.buildActivity(RegistroActivity::class.java, shadowOf(acceso).nextStartedActivity).setup().get()
    }

    private fun campo(id: Int, texto: String) = actividad.findViewById<EditText>(id).setText(texto)

    @Test
    fun laFechaElegidaSeEscribeConElMesDe1A12() {
        actividad.findViewById<View>(R.id.fechaNacimiento).performClick()
        val dialogo = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 2 is March in the picker's 0-based count, so the field should read 5/3/2000.
        dialogo.updateDate(2000, 2, 5)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The text is written back through the dialog's listener, so the test polls instead of
        // asserting right after the click.
        esperarHasta { actividad.findViewById<EditText>(R.id.fechaNacimiento).text.toString() == "5/3/2000" }
    }

    @Test
    fun cadaComprobacionAvisaEnSuOrden() {
        val boton = actividad.findViewById<View>(R.id.botonRegistrar)
        // Each entry pairs the field fix that clears the current complaint with the toast that
        // complaint raises. Walking the list therefore proves the checks run in this order.
        val avisos = listOf(
            R.id.emailRegistro to "ana@correo.es" to "No es una dirección de correo correcta",
            R.id.passwordRegistro to "x" to "Las contraseñas no coinciden o los campos están vacios",
            R.id.passwordRepetida to "x" to "Las contraseñas no coinciden o los campos están vacios",
            R.id.nombre to "Ana" to "Es necesario que indiques tu nombre",
            R.id.fechaNacimiento to "5/3/2000" to "Debes indicar la fecha de nacimiento"
        )
        // Click, check the toast for the field still wrong, then fill it so the next click reaches
        // the following check. For example, "x" in the first password field still mismatches the
        // empty repeat, so the same toast fires twice. Apellidos is never filled, yet the date
        // check comes next.
        for ((arreglo, aviso) in avisos) {
            boton.performClick()
            assertEquals(aviso, ShadowToast.getTextOfLatestToast())
            campo(arreglo.first, arreglo.second)
        }
    }

    @Test
    fun unEmailQueYaExisteSeAvisa() {
        // This email is in the server's seed data, so the existence check answers true.
        rellenarRegistro(actividad, "socio@club.example")
        esperarHasta { ShadowToast.getTextOfLatestToast() == "El nombre de usuario ya existe" }
    }

    @Test
    fun unEmailNuevoPasaALaFotoConLosDatos() {
        rellenarRegistro(actividad, "ana@correo.es")
        esperarHasta { shadowOf(actividad).peekNextStartedActivity() != null }
        val siguiente = shadowOf(actividad).nextStartedActivity
        assertEquals(RegistroImagenActivity::class.java.name, siguiente.component!!.className)
        // The expected "clave1" shows the trailing space typed in the first password field is gone
        // before the data moves on.
        assertEquals(listOf("ana@correo.es", "clave1", "Ana", "López", "5/3/2000"),
            listOf("emailUsuario", "password", "nombre", "apellidos", "fechaNacimiento").map { siguiente.getStringExtra(it) })
        // Registration finishes itself once it hands over to the photo step.
        assertTrue(actividad.isFinishing)
    }
}
