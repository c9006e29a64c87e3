/*
 * Holds the photo step's views, looked up once by id when inflate builds the binding. Gallery and
 * camera supply the photo, and the policy box must be ticked before registering.
 */
package com.alririo.appnewtimes.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import com.alririo.appnewtimes.R

// Vinculación de vistas de activity_registro_imagen.xml, escrita a mano (no hay plugin de Gradle que la genere)
class ActivityRegistroImagenBinding private constructor(val root: View) {
    val imagenPerfil: ImageView = root.requireViewById(R.id.imagenPerfil)
    val botonGaleria: Button = root.requireViewById(R.id.botonGaleria)
    val botonCamara: Button = root.requireViewById(R.id.botonCamara)
    val politicaPrivacidad: Button = root.requireViewById(R.id.politicaPrivacidad)
    val aceptarPolitica: CheckBox = root.requireViewById(R.id.aceptarPolitica)
    /**
     * The tests expect this button to disable itself while the request is sent and to enable again
     * after a failure.
     */
    val botonRegistro: Button = root.requireViewById(R.id.botonRegistro)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityRegistroImagenBinding(inflater.inflate(R.layout.activity_registro_imagen, null, false))
    }
}
