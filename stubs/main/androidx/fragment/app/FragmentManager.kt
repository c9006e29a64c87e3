// Stand-in de androidx.fragment (no lo sirve ningún registro de aquí): solo lo que llama la app.
package androidx.fragment.app

import android.app.Activity

class FragmentManager(internal val actividad: Activity)
