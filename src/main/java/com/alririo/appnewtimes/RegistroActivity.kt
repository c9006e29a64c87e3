/*
 * Collects sign-up details, checks them on the device, then asks the server whether the e-mail is
 * already registered before handing everything to the image step. The birth date is filled from a
 * date picker callback rather than typed. The register button runs validacionCampos first, and
 * only when that passes does comprobarSiExisteElUsuario post the e-mail through the shared Volley
 * queue. On a "not registered" answer the fields are read again, passed as extras to
 * RegistroImagenActivity, and this activity finishes.
 */
package com.alririo.appnewtimes

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.alririo.appnewtimes.databinding.ActivityRegistroBinding
import java.util.HashMap

class RegistroActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; every listener and the request callback read the form through it.
     */
    private lateinit var vistaActivityRegistro: ActivityRegistroBinding
    /**
     * Base address; comprobarSiExisteElUsuario appends the script name.
     */
    private val uri = "https://www.club-app.example/app/api"
    /**
     * Holds the last server answer and is written only in the response callback.
     */
    private var existe = false
    // Una sola cola para todas las comprobaciones
    private val colaPeticiones by lazy { Volley.newRequestQueue(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vistaActivityRegistro = ActivityRegistroBinding.inflate(layoutInflater)
        setContentView(vistaActivityRegistro.root)

        vistaActivityRegistro.fechaNacimiento.setOnClickListener {
            showDatePickerDialog()
        }
        vistaActivityRegistro.botonRegistrar.setOnClickListener {
            if (validacionCampos()){
                comprobarSiExisteElUsuario()
            }

        }
    }
    private fun showDatePickerDialog() {
        // The picker hands back day, month and year in that order.
        val datePicker = DatePickerFragment { dia, mes, anio ->
            onDateSelected(dia, mes, anio)
        }
        datePicker.show(supportFragmentManager, "datePicker")
    }

    private fun onDateSelected(dia: Int, mes: Int, anio: Int) {
        // No zero padding is added, so 5, 3, 1990 is shown as "5/3/1990".
        vistaActivityRegistro.fechaNacimiento.setText("$dia/$mes/$anio")
    }

    /**
     * Checks e-mail, passwords, name and birth date in that order and stops at the first failure,
     * so at most one toast appears; apellidos is not checked and may be empty.
     */
    private fun validacionCampos():Boolean{
        var validado = true
        val patron = Regex("^[^@]+@[^@]+\\.[a-zA-Z]{2,}$")
        if (!patron.matches(vistaActivityRegistro.emailRegistro.text)) {
            validado = false
            Toast.makeText(applicationContext, "No es una dirección de correo correcta", Toast.LENGTH_LONG).show()
        }else {
            val password = vistaActivityRegistro.passwordRegistro.text.toString().trim()
            val passwordRepeat = vistaActivityRegistro.passwordRepetida.text.toString().trim()
            // Both values are trimmed before comparing; only the first is tested for blank because
            // equal values make the second blank too.
            if (password != passwordRepeat || vistaActivityRegistro.passwordRegistro. text.toString()
                    .trim().isBlank()){
                validado = false
                Toast.makeText(applicationContext, "Las contraseñas no coinciden o los campos están vacios",
                    Toast.LENGTH_LONG).show()
            }else {
                val nombre = vistaActivityRegistro.nombre.text.toString().trim()
                val fechaNacimiento = vistaActivityRegistro.fechaNacimiento.text.toString().trim()
                if (nombre.isBlank()){
                    validado = false
                    Toast.makeText(applicationContext, "Es necesario que indiques tu nombre",
                        Toast.LENGTH_LONG).show()
                }else{
                    if (fechaNacimiento.isBlank()){
                        validado = false
                        Toast.makeText(applicationContext, "Debes indicar la fecha de nacimiento",
                            Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        return validado
    }
    private fun comprobarSiExisteElUsuario(){
        val urlComprobacion = "$uri/comprobarExistenciaUsuario.php"
        // The server answers "true" when the e-mail is already registered
        val stringRequestExistenciaUsuario = object : StringRequest(Method.POST, urlComprobacion,
            { response ->
                existe = response.toBoolean()
                // toBoolean is true only for "true" in any letter case, so any other reply counts
                // as not registered.
                if (!existe) {
                    // Fields are read when the reply arrives, so edits made while the request was
                    // pending are what get passed on.
                    val emailUsuario = vistaActivityRegistro.emailRegistro.text.toString().trim()
                    val password = vistaActivityRegistro.passwordRegistro.text.toString().trim()
                    val nombre = vistaActivityRegistro.nombre.text.toString().trim()
                    val apellidos = vistaActivityRegistro.apellidos.text.toString().trim()
                    val fechaNacimiento = vistaActivityRegistro.fechaNacimiento.text.toString().trim()
                    val ventanaRegistroImagen = Intent (applicationContext, RegistroImagenActivity::class.java)
                    ventanaRegistroImagen.putExtra("emailUsuario", emailUsuario)
                    ventanaRegistroImagen.putExtra("password",password)
                    ventanaRegistroImagen.putExtra("nombre",nombre)
                    ventanaRegistroImagen.putExtra("apellidos", apellidos)
                    ventanaRegistroImagen.putExtra("fechaNacimiento",fechaNacimiento)
                    startActivity(ventanaRegistroImagen)
                    // Closing the form keeps the back button from returning to it after the next
                    // step opens.
                    finish()
                }else{
                    Toast.makeText(applicationContext, "El nombre de usuario ya existe", Toast.LENGTH_LONG).show()
                }
            }, {
                // Network or server errors leave existe unchanged; pressing the button again sends
                // a fresh request.
                Toast.makeText(applicationContext, "No se ha podido comprobar el usuario", Toast.LENGTH_LONG).show()
            })
        {
            // Volley sends this map as the form-encoded POST body, carrying only the trimmed
            // e-mail.
            override fun getParams(): MutableMap<String, String> {
                val datoUsuario = HashMap<String, String>()
                datoUsuario["emailUsuario"] = vistaActivityRegistro.emailRegistro.text.toString().trim()
                return datoUsuario
            }
        }
        colaPeticiones.add(stringRequestExistenciaUsuario)

    }
}
