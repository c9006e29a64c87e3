// Stand-in de androidx.core (no lo sirve ningún registro de aquí), para Glide: delega en el framework.
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)

    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
