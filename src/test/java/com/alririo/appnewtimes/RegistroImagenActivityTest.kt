/*
 * Tests the photo step of registration, built from the intent the filled first step starts, so
 * every extra it reads is present. Permission requests are answered by feeding the system dialog's
 * result back through receiveResult. Gallery and camera results are answered by writing a real
 * JPEG where the activity will read it. The registration tests send the form to the local server
 * and inspect the stored member and resized photo. Pointing the server port at a closed port
 * produces a network failure.
 */
package com.alririo.appnewtimes

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import lanzador.ID_DISPOSITIVO
import lanzador.prepararDispositivo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import servidor.ServidorClub
import java.net.ServerSocket

// Gráficos nativos: las fotos se decodifican y comprimen de verdad
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistroImagenActivityTest {
    private lateinit var actividad: RegistroImagenActivity

    @Before
    fun abrir() {
        prepararDispositivo()
        val registro = Robolectric.buildActivity(RegistroActivity::class.java).setup().get()
        rellenarRegistro(registro, "ana@correo.es")
        // Waiting for the started intent means the existence check has answered and the extras are
        // set.
        esperarHasta { shadowOf(registro).peekNextStartedActivity() != null }
        actividad = Robolectric.buildActivity(RegistroImagenActivity::class.java, shadowOf(registro).nextStartedActivity).setup().get()
    }

    private fun pulsar(id: Int) = actividad.findViewById<View>(id).performClick()

    // Responde al diálogo de permisos del sistema como lo haría el usuario
    private fun responderPermisos(pedidos: Array<String>, respuesta: Int) {
        // Robolectric models the permission dialog as an activity started for result. The
        // requested names are asserted, then returned with the same answer for each one.
        val peticion = shadowOf(actividad).nextStartedActivityForResult.intent
        assertArrayEquals(pedidos, peticion.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        shadowOf(actividad).receiveResult(peticion, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, pedidos)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(pedidos.size) { respuesta }))
    }

    // Escribe una foto pequeña de verdad, 100x100, en la entrada de la galería
    private fun ponerFoto(uri: Uri): Uri {
        // A solid colour is enough, because the checks only look at size.
        val foto = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The photo must be written before the result is delivered, since the activity reads from
        // this Uri when the result arrives.
        actividad.contentResolver.openOutputStream(uri)!!.use { foto.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    /**
     * A width of 100 identifies the written photo; no BitmapDrawable, or any other width, counts
     * as not shown yet.
     */
    private fun fotoMostrada() = (actividad.findViewById<ImageView>(R.id.imagenPerfil).drawable as? BitmapDrawable)?.bitmap?.width == 100

    @Test
    fun fotoDeLaGaleria() {
        pulsar(R.id.botonGaleria)
        responderPermisos(arrayOf(READ_EXTERNAL_STORAGE), PERMISSION_DENIED)
        assertEquals("No se ha concedido permiso para acceder a la galería", ShadowToast.getTextOfLatestToast())
        pulsar(R.id.botonGaleria)
        responderPermisos(arrayOf(READ_EXTERNAL_STORAGE), PERMISSION_GRANTED)
        val galeria = shadowOf(actividad).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, galeria.action)
        // A new MediaStore entry gives a content Uri to return as the picked image.
        val elegida = ponerFoto(actividad.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!)
        shadowOf(actividad).receiveResult(galeria, Activity.RESULT_OK, Intent().setData(elegida))
        esperarHasta { fotoMostrada() }
    }

    @Test
    fun fotoDeLaCamara() {
        pulsar(R.id.botonCamara)
        // The camera asks for both permissions in one request, in this order.
        responderPermisos(arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE), PERMISSION_GRANTED)
        val camara = shadowOf(actividad).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.action)
        // The activity picks the output Uri. The test writes the photo there and returns RESULT_OK
        // with no data, since the image is already at that Uri.
        ponerFoto(camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)
        shadowOf(actividad).receiveResult(camara, Activity.RESULT_OK, null)
        esperarHasta { fotoMostrada() }
    }

    @Test
    fun laPoliticaDePrivacidadSeAbreEnSuPdf() {
        pulsar(R.id.politicaPrivacidad)
        val vista = shadowOf(actividad).nextStartedActivity
        // The policy opens through ACTION_VIEW, leaving the choice of viewer to the system.
        assertEquals(Intent.ACTION_VIEW, vista.action)
        assertEquals("https://www.registro.example/app/politica-privacidad.pdf", vista.dataString)
    }

    // Con el permiso ya concedido, elige una foto apaisada (200x100), acepta la política y envía
    private fun enviar() {
        // With the permission already granted, the gallery tap skips the request, so the next
        // started-for-result intent is the pick itself.
        shadowOf(actividad.application).grantPermissions(READ_EXTERNAL_STORAGE)
        pulsar(R.id.botonGaleria)
        val elegida = ponerFoto(actividad.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!)
        shadowOf(actividad).receiveResult(shadowOf(actividad).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(elegida))
        // Con gráficos nativos, getBitmap de Robolectric da siempre 100x100: la foto leída pasa a ser apaisada
        actividad.imagenFoto = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // A photo is set but the box is unticked, so the policy check is what stops the send.
        pulsar(R.id.botonRegistro)
        assertEquals("Debes leer y aceptar la política de privacidad", ShadowToast.getTextOfLatestToast())
        actividad.findViewById<CheckBox>(R.id.aceptarPolitica).isChecked = true
        pulsar(R.id.botonRegistro)
        // The disabled button shows the request is in flight; the failure test waits for it to
        // come back on.
        assertFalse(actividad.findViewById<View>(R.id.botonRegistro).isEnabled)
    }

    private fun registrar(): Intent {
        enviar()
        // Finishing marks the server's success answer; the confirmation intent is read only after
        // it.
        esperarHasta { actividad.isFinishing }
        return shadowOf(actividad).nextStartedActivity
    }

    // Sin conexión con el servidor se avisa y el botón vuelve a activarse para reintentar
    @Test
    fun unFalloDeRedAvisaYDejaReintentar() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there.
        // RedireccionLocal reads this property on each connection, so the app's request is
        // refused. The next test's prepararDispositivo points it back at the live server.
        System.setProperty("servidor.puerto", ServerSocket(0).use { it.localPort }.toString())
        enviar()
        esperarHasta { actividad.findViewById<View>(R.id.botonRegistro).isEnabled }
        assertEquals("No se ha podido registrar el usuario", ShadowToast.getTextOfLatestToast())
        // The activity stays open after a failure so the user can send again.
        assertFalse(actividad.isFinishing)
    }

    @Test
    fun registrarPideFotoYPoliticaYGuardaAlSocioSinAutorizar() {
        pulsar(R.id.botonRegistro)
        // Before any photo is chosen, the photo check fires first, ahead of the policy box.
        assertEquals("Tienes que seleccionar una foto de perfil", ShadowToast.getTextOfLatestToast())
        val siguiente = registrar()
        assertEquals(UsuarioRegistradoActivity::class.java.name, siguiente.component!!.className)
        assertEquals("Usuario registrado correctamente", ShadowToast.getTextOfLatestToast())
        // usuario reads the record the server stored from the registration request.
        val socio = ServidorClub.usuario("ana@correo.es")!!
        // The stored password is the SHA-256 hex of "clave1", so it arrives hashed. The device is
        // the id prepararDispositivo set.
        assertEquals(listOf(Funcionalidad().encriptacion("clave1"), "Ana", "López", "5/3/2000", ID_DISPOSITIVO),
            listOf(socio.password, socio.nombre, socio.apellidos, socio.fechaNacimiento, socio.dispositivo))
        // La foto llega girada y escalada a 300x225 (en JPEG)
        val foto = BitmapFactory.decodeByteArray(ServidorClub.imagen(socio.imagen), 0, ServidorClub.imagen(socio.imagen)!!.size)
        assertEquals(300 to 225, foto.width to foto.height)

        val acceso = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        acceso.findViewById<EditText>(R.id.usuarioAcceso).setText("ana@correo.es")
        acceso.findViewById<EditText>(R.id.passwordAcceso).setText("clave1")
        acceso.findViewById<View>(R.id.botonAceptar).performClick()
        // The password matches but the new member is stored unauthorised, so login must stop at
        // the authorisation answer.
        esperarHasta { ShadowToast.getTextOfLatestToast() == "Todavía no ha sido autorizado el acceso" }
    }

    @Test
    fun laConfirmacionSeCierra() {
        // Built from the intent the photo step started, as the app would open it.
        val confirmacion = Robolectric.buildActivity(UsuarioRegistradoActivity::class.java, registrar()).setup().get()
        confirmacion.findViewById<View>(R.id.botonCerrar).performClick()
        assertTrue(confirmacion.isFinishing)
    }
}
