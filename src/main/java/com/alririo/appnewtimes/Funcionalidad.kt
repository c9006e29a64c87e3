package com.alririo.appnewtimes

import java.security.MessageDigest

class Funcionalidad {

    // Cifrado de un solo sentido y repetible: SHA-256 del texto, en hexadecimal
    fun encriptacion(password: String): String {
        val resumen = MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
        // SHA-256 gives 32 bytes, and each becomes two lowercase hex digits, so the result is
        // always 64 characters.
        return resumen.joinToString("") { "%02x".format(it) }
    }
}
