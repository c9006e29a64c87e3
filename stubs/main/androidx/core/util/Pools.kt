// Stand-in de androidx.core (no lo sirve ningún registro de aquí), para Glide: solo lo que llama.
// Una reserva simple sobre un array, ya que la del framework está oculta.
package androidx.core.util

class Pools private constructor() {
    interface Pool<T : Any> {
        fun acquire(): T?
        fun release(instance: T): Boolean
    }

    open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
        private val reserva = arrayOfNulls<Any>(maxPoolSize)
        private var tamanio = 0

        @Suppress("UNCHECKED_CAST")
        override fun acquire(): T? {
            if (tamanio == 0) return null
            val instancia = reserva[--tamanio]
            reserva[tamanio] = null
            return instancia as T
        }

        /**
         * Unlike AndroidX, this never throws when the instance is already pooled.
         */
        override fun release(instance: T): Boolean {
            if (tamanio == reserva.size) return false
            reserva[tamanio++] = instance
            return true
        }
    }

    class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
        @Synchronized override fun acquire() = super.acquire()
        @Synchronized override fun release(instance: T) = super.release(instance)
    }
}
