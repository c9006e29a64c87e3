/*
 * Tests the home screen as the login opens it when a session is saved. Each run stores a session,
 * lets the login forward its start intent, and builds the home activity from that intent. The
 * tests check the member data and photo fetched from the local server, the blinking colour of the
 * verification code, the toasts of the three extras buttons, and logging out. The controller is
 * kept so a test can drive the lifecycle down to destroy.
 */
package com.alririo.appnewtimes

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import lanzador.prepararDispositivo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import servidor.ServidorClub
import java.time.Duration

// Gráficos nativos: Glide decodifica la foto de verdad
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InicioActivityTest {
    /**
     * The same preferences file and keys the login reads, so writing here controls whether it
     * forwards to home.
     */
    private val datos = RuntimeEnvironment.getApplication().getSharedPreferences("com.alririo.appnewtimes", Context.MODE_PRIVATE)
    private lateinit var controlador: ActivityController<InicioActivity>
    private lateinit var inicio: InicioActivity

    // Se llega al inicio como lo abre el acceso, aquí con la sesión guardada del socio
    @Before
    fun abrir() = abrir("socio@club.example")

    private fun abrir(email: String) {
        prepararDispositivo()
        // commit writes synchronously, so the session is in place before the login activity is set
        // up.
        datos.edit().putBoolean("estado_box_sesion", true).putString("nombre_usuario_sesion", email).commit()
        val acceso = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Finding the saved session, the login starts home without any click, and this intent
        // carries the email extra.
        controlador = Robolectric.buildActivity(InicioActivity::class.java, shadowOf(acceso).nextStartedActivity).setup()
        inicio = controlador.get()
        // The name fills only when the server reply is applied, so this wait guarantees the member
        // data is shown.
        esperarHasta { texto(R.id.nombre).isNotEmpty() }
    }

    private fun texto(id: Int) = inicio.findViewById<TextView>(id).text.toString()

    private fun pulsar(id: Int) = inicio.findViewById<View>(id).performClick()

    @Test
    fun muestraLosDatosYLaFotoDelSocio() {
        // The expected code comes from the same date-based function the server uses, so the check
        // holds on any day.
        assertEquals(listOf("Lucía", "Martín Gómez", "Socio VIP", ServidorClub.codigoDelDia()),
            listOf(texto(R.id.nombre), texto(R.id.apellidos), texto(R.id.tipoUsuario), texto(R.id.codigoVerificacion)))
        val foto = inicio.findViewById<ImageView>(R.id.fotoPerfil)
        // The photo loads asynchronously, and polling until a BitmapDrawable appears avoids
        // sampling whatever was shown before.
        esperarHasta { foto.drawable is BitmapDrawable }
        // La foto sembrada es azul (#1565C0), no el marcador gris
        val pixel = (foto.drawable as BitmapDrawable).bitmap.getPixel(32, 32)
        assertTrue(Color.blue(pixel) > 150 && Color.red(pixel) < 60)
    }

    @Test
    fun elCodigoAlternaBlancoYElColorDelDiaCadaMedioSegundo() {
        val codigo = inicio.findViewById<TextView>(R.id.codigoVerificacion)
        // Four samples 500 ms apart: with a half-second blink each sample lands on the opposite
        // colour, whichever one the cycle started on.
        val colores = List(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            codigo.currentTextColor
        }
        // colorDelDia gives six hex digits without '#', so the prefix is added before parsing.
        val delDia = Color.parseColor("#" + ServidorClub.colorDelDia())
        // Both phases are accepted because the test cannot know which colour was showing when
        // sampling began.
        assertTrue(colores == listOf(Color.WHITE, delDia, Color.WHITE, delDia) || colores == listOf(delDia, Color.WHITE, delDia, Color.WHITE))
    }

    // El socio sembrado tiene eventos y promociones, pero ningún sorteo; el pendiente no tiene nada
    @Test
    fun soloAvisanLosExtrasSinFilas() {
        // All three taps go out before any wait, so the single toast count below covers every
        // button's reply.
        pulsar(R.id.botonEventos)
        pulsar(R.id.botonPromociones)
        pulsar(R.id.botonSorteos)
        esperarHasta { ShadowToast.getTextOfLatestToast() == "No hay sorteos disponibles" }
        // A short extra idle lets late replies surface, so a count of exactly 1 also proves the
        // events and promotions buttons raised no toast.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, ShadowToast.shownToastCount())

        // Reopening reseeds the server and rebuilds both activities for the member without rows.
        // Each check waits for its own text, because later toasts replace the latest one.
        abrir("pendiente@club.example")
        pulsar(R.id.botonEventos)
        esperarHasta { ShadowToast.getTextOfLatestToast() == "No tienes ningún evento programado" }
        pulsar(R.id.botonPromociones)
        esperarHasta { ShadowToast.getTextOfLatestToast() == "No tienes ninguna promoción activa" }
    }

    // Tras salir, el parpadeo se detiene con la actividad destruida
    @Test
    fun salirCierraLaSesion() {
        // Logging out must finish the screen and clear the saved flag, which a fresh login proves
        // by starting nothing.
        pulsar(R.id.botonSalir)
        assertTrue(inicio.isFinishing)
        assertFalse(datos.getBoolean("estado_box_sesion", true))
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity)
        // After destroy, one idle second drains what was already queued. The colour must then stay
        // unchanged over a further 500 ms, which a running blink would flip.
        controlador.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val codigo = inicio.findViewById<TextView>(R.id.codigoVerificacion)
        val color = codigo.currentTextColor
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(color, codigo.currentTextColor)
    }
}
