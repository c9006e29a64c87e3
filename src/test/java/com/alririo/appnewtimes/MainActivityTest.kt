/*
 * Checks the login activity at launch. Without a saved session it shows its form and starts
 * nothing, with one it forwards straight to home carrying the email, and its register button moves
 * on to registration.
 */
package com.alririo.appnewtimes

import android.content.Context
import android.view.View
import lanzador.prepararDispositivo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() = prepararDispositivo()

    /**
     * Built from the package's launch intent, the way the launcher would open the app.
     */
    private fun arrancar() =
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    @Test
    fun sinSesionElLanzadorMuestraElFormularioDeAcceso() {
        val actividad = arrancar()
        assertTrue(actividad.findViewById<View>(R.id.usuarioAcceso).isShown)
        assertNull(shadowOf(actividad).nextStartedActivity)
    }

    @Test
    fun conSesionGuardadaAbreInicioConElUsuario() {
        // Same file and keys the login reads on start; commit makes them visible before the
        // activity is built.
        app.getSharedPreferences("com.alririo.appnewtimes", Context.MODE_PRIVATE).edit()
            .putBoolean("estado_box_sesion", true).putString("nombre_usuario_sesion", "socio@club.example").commit()
        // No click is needed: the forward happens during setup.
        val abierta = shadowOf(arrancar()).nextStartedActivity
        assertEquals(InicioActivity::class.java.name, abierta.component!!.className)
        assertEquals("socio@club.example", abierta.getStringExtra("emailUsuario"))
    }

    @Test
    fun registrarAbreElRegistroYCierraElAcceso() {
        val actividad = arrancar()
        actividad.findViewById<View>(R.id.registrar).performClick()
        assertEquals(RegistroActivity::class.java.name, shadowOf(actividad).nextStartedActivity.component!!.className)
        // The login finishes itself, so backing out of registration does not land on it again.
        assertTrue(actividad.isFinishing)
    }
}
