// Stand-in de androidx.vectordrawable (no lo sirve ningún registro de aquí): Glide lo carga con GifDrawable.
package androidx.vectordrawable.graphics.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

interface Animatable2Compat : Animatable {
    abstract class AnimationCallback {
        open fun onAnimationEnd(drawable: Drawable) {}
    }
}
