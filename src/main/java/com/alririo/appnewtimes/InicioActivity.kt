package com.alririo.appnewtimes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.alririo.appnewtimes.databinding.ActivityInicioBinding
import org.json.JSONObject
import org.json.JSONTokener

class InicioActivity : AppCompatActivity() {
    // Datos que necesitaremos al comienzo de la actividad
    lateinit var vistaActivityInicio: ActivityInicioBinding
    private val DATOS_USUARIO_SESION = "com.alririo.appnewtimes"

    // Variables con rutas hacia el servidor
    val uri = "https://www.discoteca.example/app/api"
    val uriImagen = "https://www.discoteca.example/app/images/"

    // Otras variables que usaremos en la actividad
    var nombreUsuario = ""
    var id: String = ""
    var nombre: String = ""
    var apellidos: String  = ""
    var tipo: String = ""
    var codigoDia: String = ""
    var colorDia: String = ""
    var imagen: String = ""
    // Una sola cola para todas las peticiones de la pantalla
    private val colaPeticiones by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        vistaActivityInicio = ActivityInicioBinding.inflate(layoutInflater)
        setContentView(vistaActivityInicio.root)

        // Recibimos datos desde el intent
        nombreUsuario = "${intent.getStringExtra("emailUsuario")}"

        // Ejecutamos los métodos necesarios
        cargaDatos()
        cambioColorTexto()
        abrirEventos()
        abrirPromociones()
        abrirSorteos()
        cerrar()
    }

    // Obtenemos los datos del usuario
    private fun cargaDatos(){
        val urlInicio = uri + "/inicio.php"

        // Volley delivers both listeners on the main thread, so views are filled directly from the
        // response.
        val stringRequestDatosUsuario: StringRequest = object : StringRequest(
            Request.Method.POST, urlInicio,
            Response.Listener { response ->
                // Transformamos el resultado recibido en un objeto JSON
                val jsonObjectDatosUsuario = JSONTokener(response).nextValue() as JSONObject

                // Asignamos los valores a las diferentes variables
                id = jsonObjectDatosUsuario.getString("id")
                nombre = jsonObjectDatosUsuario.getString("nombre")
                apellidos = jsonObjectDatosUsuario.getString("apellidos")
                tipo = jsonObjectDatosUsuario.getString("tipo")
                codigoDia = jsonObjectDatosUsuario.getString("codigo")
                colorDia = jsonObjectDatosUsuario.getString("color")
                // The server sends the image name without an extension. For example, "ana" loads
                // uriImagen + "ana.jpeg".
                imagen = jsonObjectDatosUsuario.getString("imagen") + ".jpeg"

                // Se añaden los datos a los campos correspondientes
                vistaActivityInicio.nombre.text = nombre
                vistaActivityInicio.apellidos.text = apellidos
                vistaActivityInicio.tipoUsuario.text = tipo
                vistaActivityInicio.codigoVerificacion.text = codigoDia

                // Establecemos el color del código
                vistaActivityInicio.codigoVerificacion.setTextColor(Color.parseColor("#" + colorDia))
                Glide.with(this).asBitmap().load(uriImagen + imagen).into(vistaActivityInicio.fotoPerfil)
            },
            Response.ErrorListener { error ->
                println(error.printStackTrace())
                // On failure the fields keep their empty values, so later checks send an empty id.
                Toast.makeText(applicationContext, "No se han podido cargar los datos del usuario", Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): MutableMap<String, String>{
                val datoUsuario = HashMap<String, String>()
                // The email is sent as the form field emailUsuario in the POST body.
                datoUsuario["emailUsuario"] = nombreUsuario
                return datoUsuario
            }
        }

        // Añadimos todo a la cola de peticiones
        colaPeticiones.add(stringRequestDatosUsuario)
    }

    // Cambiamos el color de la tipografía del código de verificación
    private fun cambioColorTexto(){
        val manejadorCambioColor = Handler(Looper.getMainLooper())
        var controladorTurno = 0

        // The first run is posted at once. The handler is on the main looper, so each run can
        // change the view directly.
        manejadorCambioColor.post(object : Runnable {
            override fun run() {
                // Turns alternate every 500 ms, so the code shows white, then the day's colour,
                // and a full cycle takes one second. Until the server answers, colorDia is empty
                // and the text simply stays white.
                if(controladorTurno == 0){
                    vistaActivityInicio.codigoVerificacion.setTextColor(Color.parseColor("#ffffff"))
                    controladorTurno = 1
                }else{
                    // El color del día solo se conoce cuando ha llegado la respuesta del servidor
                    if (colorDia.isNotEmpty()) {
                        vistaActivityInicio.codigoVerificacion.setTextColor(Color.parseColor("#" + colorDia))
                    }
                    controladorTurno = 0
                }

                // Reescribimos recursivamente el programador para que cambie el color en medio segundo,
                // hasta que la actividad se destruye
                if (!isDestroyed) manejadorCambioColor.postDelayed(this, 500)
            }
        })
    }

    // Método que comprueba si el usuario tiene eventos
    private fun abrirEventos(){
        vistaActivityInicio.botonEventos.setOnClickListener {
            val urlEventos = uri + "/comprobacion-extras.php"

            val comprobacionDeEventos: StringRequest = object : StringRequest(
                Request.Method.POST, urlEventos,
                Response.Listener { existeEvento ->
                    if (existeEvento == "0"){
                        Toast.makeText(applicationContext, "No tienes ningún evento programado", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    println(error.printStackTrace())
                }) {
                override fun getParams(): MutableMap<String, String>{
                    val datosComprobacion = HashMap<String, String>()
                    // id stays empty until the profile response has arrived, so a tap before then
                    // sends an empty id.
                    datosComprobacion["id"] = id
                    // All three buttons call the same endpoint, and "tabla" chooses which relation
                    // is checked.
                    datosComprobacion["tabla"] = "rel_usuarios_eventos"
                    return datosComprobacion
                }
            }

            // Añadimos todo a la cola de peticiones
            colaPeticiones.add(comprobacionDeEventos)
        }
    }

    // Método que comprueba si el usuario tiene promociones
    private fun abrirPromociones(){
        vistaActivityInicio.botonPromociones.setOnClickListener {
            val urlPromociones = uri + "/comprobacion-extras.php"

            val comprobacionDePromociones: StringRequest = object : StringRequest(
                Request.Method.POST, urlPromociones,
                Response.Listener { existePromocion ->
                    if (existePromocion == "0"){
                        Toast.makeText(applicationContext, "No tienes ninguna promoción activa", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    println(error.printStackTrace())
                }) {
                override fun getParams(): MutableMap<String, String>{
                    val datosComprobacion = HashMap<String, String>()
                    datosComprobacion["id"] = id
                    datosComprobacion["tabla"] = "rel_usuarios_promociones"
                    return datosComprobacion
                }
            }

            // Añadimos todo a la cola de peticiones
            colaPeticiones.add(comprobacionDePromociones)
        }
    }

    // Método que comprueba si hay sorteos
    private fun abrirSorteos(){
        vistaActivityInicio.botonSorteos.setOnClickListener {
            val urlSorteos = uri + "/comprobacion-extras.php"

            val comprobacionSorteos: StringRequest = object : StringRequest(
                Request.Method.POST, urlSorteos,
                Response.Listener { existeSorteo ->
                    if (existeSorteo == "0"){
                        Toast.makeText(applicationContext, "No hay sorteos disponibles", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    println(error.printStackTrace())
                }) {
                override fun getParams(): MutableMap<String, String>{
                    val datosComprobacion = HashMap<String, String>()
                    datosComprobacion["id"] = id
                    datosComprobacion["tabla"] = "rel_usuarios_sorteos"
                    return datosComprobacion
                }
            }

            // Añadimos todo a la cola de peticiones
            colaPeticiones.add(comprobacionSorteos)
        }
    }

    // Método para cerrar la sesión
    private fun cerrar(){
        vistaActivityInicio.botonSalir.setOnClickListener {
            val datosSesion = getSharedPreferences(DATOS_USUARIO_SESION, Context.MODE_PRIVATE)
            // Only the session flag is reset, and the rest of the stored preferences are left as
            // they are. apply() writes asynchronously.
            datosSesion.edit().putBoolean("estado_box_sesion", false).apply()

            // This closes only this activity. The colour loop stops posting once isDestroyed is
            // true.
            finish()
        }
    }
}
