// Stand-in de androidx.appcompat (no lo sirve ningún registro de aquí): solo lo que llama la app.
// Hereda de android.app.Activity, así que Glide.with(this) toma su camino de Activity.
package androidx.appcompat.app

import android.app.Activity
import androidx.fragment.app.FragmentManager

/**
 * Extends Activity directly, unlike AndroidX, which extends FragmentActivity.
 */
open class AppCompatActivity : Activity() {
    val supportFragmentManager = FragmentManager(this)
}
