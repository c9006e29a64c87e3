// Stand-in del servidor PHP del club, que no se puede tener aquí. Atiende en 127.0.0.1, en un puerto
// libre, las llamadas de la app (POST en formulario, respuestas en texto o JSON) con sus datos en
// memoria, sembrados desde stubs/anfitrion/servidor/datos.txt. Al arrancar instala un manejador de URL
// que lleva las direcciones https de la app a este servidor, así que ninguna ejecución sale de la máquina.
package servidor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.time.LocalDate
import java.util.Base64

object ServidorClub {
    class Usuario(
        val id: Int, val email: String, val password: String, val nombre: String, val apellidos: String,
        val fechaNacimiento: String, val tipo: String, val autorizado: Boolean, val dispositivo: String, val imagen: String
    )

    private const val DATOS = "stubs/anfitrion/servidor"
    private val usuarios = mutableListOf<Usuario>()
    private val filas = mutableListOf<Pair<String, Int>>()
    private val imagenes = mutableMapOf<String, ByteArray>()
    private var servidor: HttpServer? = null

    /** Arranca el servidor (una vez por cargador de clases) y vuelve a sembrar sus datos. */
    @Synchronized
    fun arrancar() {
        sembrar()
        if (servidor == null) {
            servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/app/") { atender(it) }
                start()
            }
        }
        // Robolectric ejecuta varios sandboxes en una JVM: la fábrica se instala una sola vez y
        // lee el puerto en cada llamada, así que apunta siempre al último servidor arrancado.
        System.setProperty("servidor.puerto", servidor!!.address.port.toString())
        if (System.getProperty("servidor.instalado") == null) {
            System.setProperty("servidor.instalado", "true")
            URL.setURLStreamHandlerFactory { protocolo -> if (protocolo == "https") RedireccionLocal else null }
        }
    }

    fun usuario(email: String) = synchronized(this) { usuarios.find { it.email == email } }

    fun imagen(nombre: String) = synchronized(this) { imagenes[nombre] }

    private object RedireccionLocal : URLStreamHandler() {
        private fun local(u: URL) = URL("http", "127.0.0.1", System.getProperty("servidor.puerto").toInt(), u.file)
        override fun openConnection(u: URL): URLConnection = local(u).openConnection()
        override fun openConnection(u: URL, p: Proxy): URLConnection = local(u).openConnection(p)
    }

    @Synchronized
    private fun sembrar() {
        usuarios.clear(); filas.clear(); imagenes.clear()
        File("$DATOS/datos.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { linea ->
            val c = linea.split("|")
            when (c[0]) {
                "usuario" -> {
                    usuarios += Usuario(c[1].toInt(), c[2], c[3], c[4], c[5], c[6], c[7], c[8] == "1", c[9], c[10])
                    imagenes[c[10]] = File("$DATOS/${c[10]}.jpeg").readBytes()
                }
                "fila" -> filas += c[1] to c[2].toInt()
            }
        }
    }

    private fun atender(intercambio: HttpExchange) {
        val ruta = intercambio.requestURI.path.removePrefix("/app/")
        // Volley 1.0.19 deja un '&' al final del cuerpo
        val campos = String(intercambio.requestBody.readBytes()).split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (codigo, tipo, cuerpo) = synchronized(this) { responder(ruta, campos) }
        intercambio.responseHeaders.add("Content-Type", tipo)
        intercambio.sendResponseHeaders(codigo, cuerpo.size.toLong())
        intercambio.responseBody.use { it.write(cuerpo) }
    }

    private fun responder(ruta: String, campos: Map<String, String>): Triple<Int, String, ByteArray> {
        val texto = "text/plain; charset=utf-8"
        val noEncontrado = Triple(404, texto, "No encontrado".toByteArray())
        if (ruta.startsWith("images/")) {
            return imagenes[ruta.removePrefix("images/").removeSuffix(".jpeg")]?.let { Triple(200, "image/jpeg", it) } ?: noEncontrado
        }
        val usuario = campos["emailUsuario"]?.let { usuario(it) }
        val respuesta = when (ruta) {
            "api/validacion-usuario.php" -> when {
                usuario == null || usuario.password != campos["password"] -> "0"
                !usuario.autorizado -> "2"
                usuario.dispositivo != campos["idDispositivo"] -> "3"
                else -> "1"
            }
            "api/comprobarExistenciaUsuario.php" -> (usuario != null).toString()
            "api/registrar.php" -> registrar(usuario, campos)
            "api/inicio.php" -> usuario?.let { inicio(it) }
            "api/comprobacion-extras.php" ->
                filas.count { it.first == campos["tabla"] && it.second.toString() == campos["id"] }.toString()
            else -> null
        } ?: return noEncontrado
        return Triple(200, texto, respuesta.toByteArray())
    }

    // El socio nuevo queda sin autorizar y ligado al dispositivo con el que se registra
    private fun registrar(existente: Usuario?, c: Map<String, String>): String {
        if (existente != null) return "El nombre de usuario ya existe"
        val id = (usuarios.maxOfOrNull { it.id } ?: 0) + 1
        val imagen = "socio$id"
        imagenes[imagen] = Base64.getMimeDecoder().decode(c.getValue("imagen"))
        usuarios += Usuario(id, c.getValue("emailUsuario"), c.getValue("password"), c.getValue("nombre"),
            c.getValue("apellidos"), c.getValue("fechaNacimiento"), "Socio", false, c.getValue("idDispositivo"), imagen)
        return "Usuario registrado correctamente"
    }

    // El código y el color (6 dígitos hex) del día salen de la fecha
    fun codigoDelDia() = "%04d".format(LocalDate.now().toEpochDay() * 7919 % 10000)

    fun colorDelDia() = listOf("EF5350", "FFA726", "FFEE58", "66BB6A", "42A5F5", "CE93D8", "26C6DA")[LocalDate.now().dayOfWeek.value - 1]

    private fun inicio(u: Usuario) = org.json.JSONObject(mapOf("id" to u.id.toString(), "nombre" to u.nombre,
        "apellidos" to u.apellidos, "tipo" to u.tipo, "codigo" to codigoDelDia(), "color" to colorDelDia(),
        "imagen" to u.imagen)).toString()
}
