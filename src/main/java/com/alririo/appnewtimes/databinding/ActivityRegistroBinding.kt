/*
 * Holds the first registration step's views, looked up once by id when inflate builds the binding.
 * Its fields carry the form data that the next step receives as intent extras.
 */
package com.alririo.appnewtimes.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alririo.appnewtimes.R

// Vinculación de vistas de activity_registro.xml, escrita a mano (no hay plugin de Gradle que la genere)
class ActivityRegistroBinding private constructor(val root: View) {
    val emailRegistro: EditText = root.requireViewById(R.id.emailRegistro)
    val passwordRegistro: EditText = root.requireViewById(R.id.passwordRegistro)
    val passwordRepetida: EditText = root.requireViewById(R.id.passwordRepetida)
    val nombre: EditText = root.requireViewById(R.id.nombre)
    val apellidos: EditText = root.requireViewById(R.id.apellidos)
    /**
     * An EditText, but the tests click it to open the date dialog and expect text such as 5/3/2000
     * back, in day/month/year order.
     */
    val fechaNacimiento: EditText = root.requireViewById(R.id.fechaNacimiento)
    val botonRegistrar: Button = root.requireViewById(R.id.botonRegistrar)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityRegistroBinding(inflater.inflate(R.layout.activity_registro, null, false))
    }
}
