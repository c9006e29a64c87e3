// Stand-in de androidx.fragment: vacío; el compilador lo necesita para resolver Glide.with,
// y Glide comprueba en ejecución si la actividad es una FragmentActivity.
package androidx.fragment.app

import android.app.Activity

open class FragmentActivity : Activity()
