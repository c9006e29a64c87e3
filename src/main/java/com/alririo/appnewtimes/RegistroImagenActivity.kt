/*
 * Collects a profile photo for a new account, either picked from the gallery or taken with the
 * camera, and posts it to a registration endpoint together with the user data passed in the
 * launching intent. onCreate reads the intent extras, encrypts the password through Funcionalidad
 * and wires the buttons. When a permission is missing, each photo button first asks for it and
 * then reaches the picker or camera through onRequestPermissionsResult. onActivityResult loads the
 * chosen image into imagenFoto and sets imagenParaValidar. The register button sends only once
 * that string is non-empty and the policy box is ticked; sending rotates and shrinks imagenFoto,
 * Base64-encodes it and posts it as form fields through Volley.
 */
package com.alririo.appnewtimes

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.alririo.appnewtimes.databinding.ActivityRegistroImagenBinding
import java.io.ByteArrayOutputStream

class RegistroImagenActivity : AppCompatActivity() {

    /**
     * Each code is used both for the permission request and for the activity result, so it routes
     * both callbacks back to the same photo source.
     */
    private val REQUEST_GALERIA = 1001
    private val REQUEST_CAMARA = 1002
    /**
     * Holds the Base64 of the full-size photo but serves only as the "photo chosen" flag checked
     * in validarCondiciones; the upload sends imagenEnFormaDeCadena instead.
     */
    var imagenParaValidar = ""
    var imagenEnFormaDeCadena = ""

    val uri = "https://www.registro.example/app/api"

    /**
     * Assigned as a side effect of convertirImagenAString, so it is initialized whenever
     * imagenParaValidar is non-empty, which is what lets grabarUsuario read it.
     */
    lateinit var imagenFoto: Bitmap
    lateinit var imagenReducida: Bitmap
    /**
     * MediaStore entry created before the camera opens; the camera writes the photo there and
     * onActivityResult reads it back.
     */
    var foto: Uri? = null

    var emailUsuario = ""
    var password = ""
    var nombre = ""
    var apellidos = ""
    var fechaNacimiento = ""
    var passwordEncriptada = ""
    var androidId = ""

    private lateinit var vistaRegistroImagen:ActivityRegistroImagenBinding
    // Una sola cola para los reintentos del registro
    private val colaPeticiones by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vistaRegistroImagen = ActivityRegistroImagenBinding.inflate(layoutInflater)
        setContentView(vistaRegistroImagen.root)

        emailUsuario = intent.getStringExtra("emailUsuario").toString()
        password = intent.getStringExtra("password").toString()
        val funcionalidad = Funcionalidad()
        // Only the encrypted form is posted to the server.
        passwordEncriptada = funcionalidad.encriptacion(password)
        nombre = intent.getStringExtra("nombre").toString()
        apellidos = intent.getStringExtra("apellidos").toString()
        fechaNacimiento = intent.getStringExtra("fechaNacimiento").toString()

        androidId = obtenerIdentificadorDispositivo(this)

        // These calls only attach click listeners; nothing opens until the user taps a button.
        abrirGaleria()
        abrirCamara()
        verPoliticaPrivacidad()

        lanzarRegistro()

    }

    private fun abrirGaleria() {
        vistaRegistroImagen.botonGaleria.setOnClickListener {
            // Below API 23 permissions are granted at install time, so the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    val permisoGaleria = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    requestPermissions(permisoGaleria, REQUEST_GALERIA)
                } else {
                    mostrarGaleria()
                }
            } else {
                mostrarGaleria()
            }
        }
    }

    private fun abrirCamara() {
        vistaRegistroImagen.botonCamara.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If either permission is missing, both are requested again together.
                if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) ||
                    (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                ) {
                    val permisoCamara = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permisoCamara, REQUEST_CAMARA)
                } else {
                    muestraCamara()
                }
            } else {
                muestraCamara()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_GALERIA) {
            // Only the first result is checked, so for the camera request a granted CAMERA with a
            // denied storage write still opens the camera; a cancelled request (no results) counts
            // as denied.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                mostrarGaleria()
            } else {
                Toast.makeText(applicationContext, "No se ha concedido permiso para acceder a la galería", Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == REQUEST_CAMARA) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                muestraCamara()
            } else {
                Toast.makeText(applicationContext, "No se puede acceder a la cámara", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun verPoliticaPrivacidad() {
        vistaRegistroImagen.politicaPrivacidad.setOnClickListener {
            val url = "https://www.registro.example/app/politica-privacidad.pdf"
            val uri = Uri.parse(url)
            val intentLeerPolitica = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intentLeerPolitica)
        }
    }

    private fun mostrarGaleria() {
        val intentGaleria = Intent(Intent.ACTION_PICK)
        intentGaleria.type = "image/*"
        startActivityForResult(intentGaleria, REQUEST_GALERIA)
    }

    private fun muestraCamara() {
        // An empty MediaStore entry is inserted first so the camera app has a destination URI for
        // the full-resolution photo.
        val value = ContentValues()
        value.put(MediaStore.Images.Media.TITLE, "Nueva Imagen")
        foto = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value)
        val camaraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        camaraIntent.putExtra(MediaStore.EXTRA_OUTPUT, foto)
        startActivityForResult(camaraIntent, REQUEST_CAMARA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture does not return RESULT_OK, so the previous photo and flag
        // stay as they were.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GALERIA) {
            vistaRegistroImagen.imagenPerfil.setImageURI(data?.data)
            imagenParaValidar = convertirImagenAString(data?.data)
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMARA) {
            // The image is read from foto rather than from data, since with EXTRA_OUTPUT the
            // capture result need not carry a URI.
            vistaRegistroImagen.imagenPerfil.setImageURI(foto)
            imagenParaValidar = convertirImagenAString(foto)
        }
    }

    private fun lanzarRegistro() {
        vistaRegistroImagen.botonRegistro.setOnClickListener {
            validarCondiciones()
        }
    }

    private fun validarCondiciones() {
        val aceptaPoliticaPrivacidad = vistaRegistroImagen.aceptarPolitica.isChecked

        // The photo is checked first, so with neither condition met only the photo message
        // appears.
        if (imagenParaValidar.trim() == "") {
            Toast.makeText(applicationContext, "Tienes que seleccionar una foto de perfil", Toast.LENGTH_LONG).show()
        } else if (!aceptaPoliticaPrivacidad) {
            Toast.makeText(applicationContext, "Debes leer y aceptar la política de privacidad", Toast.LENGTH_LONG).show()
        } else {
            // Disabled before sending so repeated taps cannot register twice; a failed request
            // turns it on again so the user can retry.
            vistaRegistroImagen.botonRegistro.isEnabled = false
            val urlGrabarDatosUsuario = "$uri/registrar.php"
            grabarUsuario(urlGrabarDatosUsuario)
        }

    }

    private fun grabarUsuario(urlGrabarDatosUsuario:String) {
        // The reduction is done at send time from the last photo chosen, so choosing again before
        // tapping replaces what is sent.
        imagenReducida = reducirImagen(imagenFoto)
        imagenEnFormaDeCadena = convertirImagenEnCadena(imagenReducida)
        val stringRequestGuardado = object : StringRequest(Request.Method.POST, urlGrabarDatosUsuario,
            Response.Listener { response ->
                Toast.makeText(applicationContext, response, Toast.LENGTH_LONG).show()
                // Any successful reply counts as a completed registration: the server text is
                // shown, and this screen finishes so Back does not return to it.
                val activityFinalRegistro = Intent(this, UsuarioRegistradoActivity::class.java)
                startActivity(activityFinalRegistro)
                finish()
            },
            Response.ErrorListener { error ->
                println(error.message)
                Toast.makeText(applicationContext, "No se ha podido registrar el usuario", Toast.LENGTH_LONG).show()
                vistaRegistroImagen.botonRegistro.isEnabled = true
            }) {
            // Volley calls this while building the body and sends the map as a URL-encoded form,
            // so values are read at send time; the keys are the field names the server receives.
            override fun getParams(): MutableMap<String, String> {
                val datosUsuario = HashMap<String, String>()
                datosUsuario.put("emailUsuario", emailUsuario)
                datosUsuario.put("password", passwordEncriptada)
                datosUsuario.put("nombre", nombre)
                datosUsuario.put("apellidos", apellidos)
                datosUsuario.put("fechaNacimiento", fechaNacimiento)
                datosUsuario.put("imagen", imagenEnFormaDeCadena)
                datosUsuario.put("idDispositivo", androidId)
                return datosUsuario
            }
        }
        colaPeticiones.add(stringRequestGuardado)
    }

    // Gira la imagen 90 grados y la escala a 300x225
    private fun reducirImagen(imagen: Bitmap):Bitmap {
        val anchoOriginalImagen = imagen.width
        val altoOriginalImagen = imagen.height
        // La escala se aplica tras el giro, cuando el alto original ha pasado a ser el ancho
        val anchoEscalado = 300f / altoOriginalImagen
        val altoEscalado = 225f / anchoOriginalImagen
        val matrix = Matrix()
        matrix.postRotate(90f)
        matrix.postScale(anchoEscalado, altoEscalado)
        // Example: a 4000x3000 photo gives scales 300/3000 = 0.1 and 225/4000 = 0.05625; rotating
        // makes it 3000x4000, which scales to 300x225.
        return Bitmap.createBitmap(imagen, 0, 0, anchoOriginalImagen, altoOriginalImagen, matrix, false)
    }

    private fun convertirImagenEnCadena(imagen: Bitmap):String {
        var baos = ByteArrayOutputStream()
        // JPEG at quality 100; Base64.DEFAULT also inserts line breaks into the encoded text.
        imagen.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imagenEnBytes:ByteArray = baos.toByteArray()
        return Base64.encodeToString(imagenEnBytes,Base64.DEFAULT)
    }

    private fun convertirImagenAString(uri: Uri?):String {
        var imagenString = ""
        if (uri != null) {
            // Decodes the image at full resolution, before any reduction.
            imagenFoto = MediaStore.Images.Media.getBitmap(contentResolver, uri)
            var baos = ByteArrayOutputStream()
            imagenFoto.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            imagenString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        }
        return imagenString
    }

    private fun obtenerIdentificadorDispositivo(contexto:Context):String {
        return Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
