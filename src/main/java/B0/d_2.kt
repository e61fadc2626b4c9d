/*
 * Copies a collection into an array by walking its iterator, so the result matches what the
 * iterator actually yields even if that differs from size(). The array starts at size(), grows by
 * about 1.5x when more elements arrive and is trimmed when fewer do. The second overload fills the
 * caller's array when it is large enough and marks the end with a null; otherwise it allocates an
 * array of the same component type.
 */
@file:JvmName("d_2")

package B0

import java.lang.reflect.Array as ReflectArray

/**
 * Shared zero-length result for empty input, so no array is allocated.
 */
private val EMPTY: Array<Any?> = arrayOfNulls(0)

fun toArray(collection: Collection<*>): Array<out Any?> {
    val size = collection.size
    if (size == 0) return EMPTY
    val iterator = collection.iterator()
    // size() was non-zero but the iterator is already empty; the result is still empty.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // Grow by about 1.5x, capped just below Int.MAX_VALUE
            val newSize = (i * 3 + 1).ushr(1)
            // Example: at i = 10 the new length is (31 >>> 1) = 15. If i * 3 + 1 overflows,
            // newSize is not above i, so the length jumps to Int.MAX_VALUE - 2; at that cap the
            // next growth throws OutOfMemoryError.
            result = result.copyOf(if (newSize > i) newSize else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
        } else {
            // Fewer elements than size() reported: with size 5 and 3 elements, a copy of length 3
            // is returned.
            if (!iterator.hasNext()) return result.copyOf(i)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> toArray(collection: Collection<*>, array: Array<T?>): Array<T?> {
    val size = collection.size
    if (size == 0) {
        // A null in slot 0 tells the caller that no elements were written.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result = if (size <= array.size) {
        array
    } else {
        // Reflection keeps the caller's runtime component type, so the result is not a plain
        // Object array.
        ReflectArray.newInstance(array.javaClass.componentType, size) as Array<T?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next() as T?
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // Grow by about 1.5x, capped just below Int.MAX_VALUE
            val newSize = (i * 3 + 1).ushr(1)
            result = result.copyOf(if (newSize > i) newSize else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
        } else {
            if (!iterator.hasNext()) {
                // When the caller's array is only partly filled, the null written after the last
                // element marks where the data ends.
                if (result === array) {
                    array[i] = null
                    return array
                }
                return result.copyOf(i)
            }
        }
    }
}
