/*
 * Holds the home screen's views, each looked up by id once, when the binding is built from its
 * inflated layout. The constructor is private, so inflate is the only way to get one. Inflation
 * uses no parent, so root stays detached until the activity sets it as its content.
 */
package com.alririo.appnewtimes.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alririo.appnewtimes.R

// Vinculación de vistas de activity_inicio.xml, escrita a mano (no hay plugin de Gradle que la genere)
class ActivityInicioBinding private constructor(val root: View) {
    /**
     * requireViewById throws when the id is absent from the layout, so a layout mismatch fails
     * when the binding is built rather than later as a null view.
     */
    val nombre: TextView = root.requireViewById(R.id.nombre)
    val apellidos: TextView = root.requireViewById(R.id.apellidos)
    val tipoUsuario: TextView = root.requireViewById(R.id.tipoUsuario)
    val codigoVerificacion: TextView = root.requireViewById(R.id.codigoVerificacion)
    val fotoPerfil: ImageView = root.requireViewById(R.id.fotoPerfil)
    val botonEventos: Button = root.requireViewById(R.id.botonEventos)
    val botonPromociones: Button = root.requireViewById(R.id.botonPromociones)
    val botonSorteos: Button = root.requireViewById(R.id.botonSorteos)
    val botonSalir: Button = root.requireViewById(R.id.botonSalir)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityInicioBinding(inflater.inflate(R.layout.activity_inicio, null, false))
    }
}
