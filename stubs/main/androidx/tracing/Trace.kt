// Stand-in de androidx.tracing (no lo sirve ningún registro de aquí), para Glide: delega en android.os.Trace.
package androidx.tracing

object Trace {
    @JvmStatic
    fun beginSection(label: String) = android.os.Trace.beginSection(label)

    @JvmStatic
    fun endSection() = android.os.Trace.endSection()
}
