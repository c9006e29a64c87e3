package com.alririo.appnewtimes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.alririo.appnewtimes.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var vistaActivityMain: ActivityMainBinding
    private val DATOS_USUARIO_SESION = "com.alririo.appnewtimes"
    private val nombreUsuarioPorDefecto = ""
    var nombreUsuario = ""
    var password: String = ""
    val uri = "https://www.backend.example/app/api"
    var androidId = ""
    // Una sola cola para todos los intentos de acceso
    private val colaPeticiones by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vistaActivityMain = ActivityMainBinding.inflate(layoutInflater)
        setContentView(vistaActivityMain.root)

        // Both this and obtenerEstadoSesion read the same "estado_box_sesion" key with a false
        // default, so a first launch shows the box unchecked and skips the automatic login.
        vistaActivityMain.chkBoxSesion.isChecked = recuperarEstadoSesion()

        // The device id is read before any request is built, because getParams sends it as
        // "idDispositivo".
        androidId = obtenerIdDispositivo(this)

        // With a saved session the user is sent straight to InicioActivity, but this activity is
        // not finished, so pressing back returns to the login screen.
        if(obtenerEstadoSesion()) {
            /*
            getSharedPreferences recupera la información almacenada en este fichero de preferencias y la devuelve
            en un objeto de preferencias.
            Recibe como parámetros el nombre del fichero de preferencias y el modo. En
            este caso MODE_PRIVATE es directamente 0 así que también se lo podemos pasar.
             */
            val datosSesion = getSharedPreferences(DATOS_USUARIO_SESION, Context.MODE_PRIVATE)

            /*
            Con .getString estamos capturando el valor del key determinado y lo almacenamos en la variable nombreUsuario.
            nombreUsuarioPorDefecto sería el valor si no existiera aún un valor almacenado en el nombre del key determinado
             */
            nombreUsuario = datosSesion.getString("nombre_usuario_sesion", nombreUsuarioPorDefecto).toString()

            val ventanaInicio = Intent(this, InicioActivity::class.java)
            ventanaInicio.putExtra("emailUsuario", nombreUsuario) //Pasando datos a la otra actividad
            startActivity(ventanaInicio)
        }

        acceder()
        registrar()

    }

    private fun registrar() {
        vistaActivityMain.registrar.setOnClickListener {
            val ventanaRegistro = Intent(this, RegistroActivity::class.java)
            startActivity(ventanaRegistro)
            // The login screen is finished here, so coming back from registration requires
            // starting this activity again.
            finish()
        }
    }

    private fun acceder() {
        vistaActivityMain.botonAceptar.setOnClickListener {
            // Surrounding spaces are trimmed from both fields, so a password with leading or
            // trailing spaces is sent without them.
            nombreUsuario = vistaActivityMain.usuarioAcceso.text.toString().trim()
            password = vistaActivityMain.passwordAcceso.text.toString().trim()
            validacionUsuario()
        }
    }

    /*
    Recupera el estado del chkBoxSesion guardado en el objeto de preferencias compartidas.
     */
    private fun recuperarEstadoSesion(): Boolean {
        val datosSesion = getSharedPreferences(DATOS_USUARIO_SESION, Context.MODE_PRIVATE)
        return datosSesion.getBoolean("estado_box_sesion", false)
    }

    private fun validacionUsuario() {
        // URL
        val urlValidacionUsuario = "$uri/validacion-usuario.php"

        //Crear instancia de Funcionalidad para poder encriptar
        val funcionalidad = Funcionalidad()
        //Encriptar la contraseña metida en validación usuario
        val passwordEncriptada = funcionalidad.encriptacion(password)

        // Initialized a new String Request
        val stringRequestValidacionUsuario = object : StringRequest(
            Method.POST, urlValidacionUsuario,

            // Lambda for response of valid request
            Response.Listener<String> { response ->
                println(response)
                // The server's reply is matched as exact text: "1" logs in, "2" and "3" show a
                // message, and any other reply (including one with surrounding whitespace) does
                // nothing visible.
                if (response == "1") {

                    val datosSesion = getSharedPreferences(DATOS_USUARIO_SESION, Context.MODE_PRIVATE)
                    val editorSesion = datosSesion.edit()
                    // The checkbox state is stored on every successful login, so unchecking it
                    // turns off the automatic jump to InicioActivity on the next start.
                    editorSesion.putBoolean("estado_box_sesion", vistaActivityMain.chkBoxSesion.isChecked).apply()
                    if (vistaActivityMain.chkBoxSesion.isChecked) {
                        // The user name is only saved when the box is checked; if it is unchecked,
                        // the previous value stays in preferences but is no longer read, because
                        // obtenerEstadoSesion returns false.
                        datosSesion.edit().putString("nombre_usuario_sesion", nombreUsuario).apply()
                    }
                    val ventanaInicio = Intent(this, InicioActivity::class.java)
                    ventanaInicio.putExtra("emailUsuario", nombreUsuario) //Pasando datos a la otra actividad
                    startActivity(ventanaInicio)
                }
                else if (response == "2") {
                    Toast.makeText(
                        applicationContext,
                        "Todavía no ha sido autorizado el acceso",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (response == "3") {
                    Toast.makeText(
                        applicationContext,
                        "El dispositivo usado no está autorizado",
                        Toast.LENGTH_LONG
                    ).show()
                }
            },

            Response.ErrorListener { error ->
                println(error.printStackTrace())
                Toast.makeText(applicationContext, "No se ha podido conectar con el servidor", Toast.LENGTH_LONG).show()
            }

        )
        {
            // getParams is called by Volley when the request body is built, after this method has
            // returned, so it reads nombreUsuario and androidId as they are at send time;
            // passwordEncriptada was fixed when the request was created.
            override fun getParams(): MutableMap<String, String> {
                /*
                Parámetros POST que se envían al servidor para validar al usuario.
                 */
                val datosUsuario = HashMap<String, String>()
                datosUsuario.put("emailUsuario", nombreUsuario)
                datosUsuario.put("password", passwordEncriptada)
                datosUsuario.put("idDispositivo", androidId)
                return datosUsuario
            }
        }

        colaPeticiones.add(stringRequestValidacionUsuario)
    }

    /*
    Con este metodo obtendremos el valor guardado del checkbox
     */
    private fun obtenerEstadoSesion(): Boolean {
        val datosSesion = getSharedPreferences(DATOS_USUARIO_SESION, Context.MODE_PRIVATE)
        return datosSesion.getBoolean("estado_box_sesion", false)
    }

    private fun obtenerIdDispositivo(contexto: Context): String {
        return Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

}
