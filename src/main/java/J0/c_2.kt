@file:JvmName("c_2")

package J0

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

/** Dispatcher on the main looper, or null if it could not be created. */
@JvmField
val mainDispatcher: HandlerDispatcher? = (try {
    // Any failure while building the handler leaves mainDispatcher as null instead of failing
    // initialization of this file.
    Result.success(asHandler(Looper.getMainLooper(), true).asCoroutineDispatcher())
} catch (e: Throwable) {
    Result.failure(e)
}).getOrNull()

/**
 * With async set, messages posted to the returned Handler are not held back by synchronization
 * barriers.
 */
fun asHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            // createAsync exists from API 28 and is reached by reflection here.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        // Older versions: constructor taking an async flag, if present
        val declaredConstructor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Without the three-argument constructor, this falls back to an ordinary Handler.
            return Handler(looper)
        }
        return declaredConstructor.newInstance(looper, null, true)
    }
    return Handler(looper)
}
