// Stand-in de androidx.fragment: vacío; el compilador lo necesita para resolver Glide.with.
package androidx.fragment.app

open class Fragment
