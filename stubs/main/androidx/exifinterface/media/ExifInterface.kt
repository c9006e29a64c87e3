// Stand-in de androidx.exifinterface (no lo sirve ningún registro de aquí), para Glide: delega en
// android.media.ExifInterface.
package androidx.exifinterface.media

import java.io.InputStream

class ExifInterface(entrada: InputStream) {
    private val exif = android.media.ExifInterface(entrada)

    fun getAttributeInt(tag: String, defaultValue: Int) = exif.getAttributeInt(tag, defaultValue)
}
