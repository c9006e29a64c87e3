/*
 * Shows the final confirmation screen after a successful registration; its only action is the
 * close button, which finishes the activity and returns to whatever screen lies below it in the
 * back stack.
 */
package com.alririo.appnewtimes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alririo.appnewtimes.databinding.ActivityUsuarioRegistradoBinding

class UsuarioRegistradoActivity : AppCompatActivity() {

    private lateinit var vistaUsuarioRegistrado: ActivityUsuarioRegistradoBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vistaUsuarioRegistrado = ActivityUsuarioRegistradoBinding.inflate(layoutInflater)
        setContentView(vistaUsuarioRegistrado.root)

        cerrar()
    }

    private fun cerrar() {
        vistaUsuarioRegistrado.botonCerrar.setOnClickListener {
            finish()
        }
    }
}
