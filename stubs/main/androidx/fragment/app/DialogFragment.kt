// Stand-in de androidx.fragment (no lo sirve ningún registro de aquí): show() crea el diálogo
// con onCreateDialog y lo muestra sobre la actividad del FragmentManager.
package androidx.fragment.app

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

open class DialogFragment : Fragment() {
    private var actividad: Activity? = null

    fun requireActivity(): Activity = checkNotNull(actividad) { "$this no está unido a una actividad" }

    open fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity())

    fun show(manager: FragmentManager, tag: String?) {
        actividad = manager.actividad
        // Shows the dialog at once, unlike AndroidX, which commits a transaction.
        onCreateDialog(null).show()
    }
}
