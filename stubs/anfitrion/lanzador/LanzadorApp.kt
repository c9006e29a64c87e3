// Lanzador de la app bajo Robolectric, que hace aquí de anfitrión (el teléfono): arranca el stand-in
// del servidor, da al dispositivo su id y abre la actividad del lanzador del manifiesto; imprime lo
// que muestra la pantalla y guarda una captura en target/pantalla.png.
// Se ejecuta con: mvn -B test -Dtest=LanzadorApp (la ejecución normal de las pruebas no lo recoge).
package lanzador

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import servidor.ServidorClub
import java.io.File

// Id del dispositivo con el que está dado de alta el socio sembrado
const val ID_DISPOSITIVO = "a1b2c3d4e5f60718"

/** Arranca el servidor y da al dispositivo un id: con Robolectric ANDROID_ID es null. */
fun prepararDispositivo(id: String = ID_DISPOSITIVO) {
    ServidorClub.arrancar()
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanzadorApp {
    @Test
    fun arrancar() {
        prepararDispositivo()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(intent.component!!.className) as Class<Activity>
        val actividad = Robolectric.buildActivity(clase, intent).setup().get()
        val vista = actividad.window.decorView
        println("== ${actividad.title}")
        imprimir(vista)
        val captura = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(captura))
        File("target/pantalla.png").outputStream().use { captura.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura: target/pantalla.png")
    }

    private fun imprimir(vista: View) {
        when (vista) {
            is ViewGroup -> (0 until vista.childCount).forEach { imprimir(vista.getChildAt(it)) }
            is EditText -> println("[${vista.text.ifEmpty { vista.hint }}]")
            is TextView -> println(vista.text)
            is ImageView -> println("(imagen)")
        }
    }
}
