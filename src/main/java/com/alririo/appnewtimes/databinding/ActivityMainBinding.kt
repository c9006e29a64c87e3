/*
 * Holds the login screen's views, looked up once by id when inflate builds the binding. Like the
 * other bindings, it needs root set as the content view before the fields are visible on screen.
 */
package com.alririo.appnewtimes.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.alririo.appnewtimes.R

// Vinculación de vistas de activity_main.xml, escrita a mano (no hay plugin de Gradle que la genere)
class ActivityMainBinding private constructor(val root: View) {
    val usuarioAcceso: EditText = root.requireViewById(R.id.usuarioAcceso)
    val passwordAcceso: EditText = root.requireViewById(R.id.passwordAcceso)
    /**
     * The tests read this box to decide whether a successful login stores the session in
     * preferences.
     */
    val chkBoxSesion: CheckBox = root.requireViewById(R.id.chkBoxSesion)
    val botonAceptar: Button = root.requireViewById(R.id.botonAceptar)
    val registrar: Button = root.requireViewById(R.id.registrar)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
