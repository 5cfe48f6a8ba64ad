/*
 * Static one-call wrappers: a property read, a ClassValue lookup, and creating an incomplete
 * CompletableFuture.
 */
package okhttp3

import java.util.concurrent.CompletableFuture
import sg.bigo.ads.common.i.a

object `Headers$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(config: a): Int {
        return config.layoutDirection
    }

    @JvmStatic
    fun m(o: ClassValue<*>, c: Class<*>): Any? {
        // ClassValue computes the value for c once, then returns the cached one.
        return o.get(c)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any> {
        return CompletableFuture<Any>()
    }
}
