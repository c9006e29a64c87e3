package com.alririo.appnewtimes.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.alririo.appnewtimes.R

// Vinculación de vistas de activity_usuario_registrado.xml, escrita a mano (no hay plugin de Gradle que la genere)
class ActivityUsuarioRegistradoBinding private constructor(val root: View) {
    /**
     * The only view on the confirmation screen. Clicking it finishes the activity.
     */
    val botonCerrar: Button = root.requireViewById(R.id.botonCerrar)

    companion object {
        // Throws if the layout has no botonCerrar.
        fun inflate(inflater: LayoutInflater) = ActivityUsuarioRegistradoBinding(inflater.inflate(R.layout.activity_usuario_registrado, null, false))
    }
}
