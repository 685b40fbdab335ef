/*
 * Copies a collection into an object array while tolerating a size that changes during iteration.
 * The array is presized to size, grown by about half whenever more elements arrive, and trimmed
 * when fewer arrive. toArrayInto reuses the caller's array when it is large enough and marks the
 * end with a null. Otherwise it allocates a new array of the same component type.
 */
package runtime.support

private val EMPTY: Array<Any?> = arrayOfNulls(0)

fun Collection<*>.toArray(): Array<Any?> {
  val count = size
  if (count == 0) return EMPTY
  val iterator = this.iterator()
  if (!iterator.hasNext()) return EMPTY
  var accumulator = arrayOfNulls<Any>(count)
  var i = 0
  while (true) {
    accumulator[i++] = iterator.next()
    if (i >= accumulator.size) {
      if (!iterator.hasNext()) return accumulator
      // grow by about half, capped just below Int.MAX_VALUE
      var newSize = (3 * i + 1) ushr 1
      // For example, i = 10 gives (31 ushr 1) = 15. If 3 * i + 1 overflows, newSize is no longer
      // above i, so the size is capped at Int.MAX_VALUE - 2, or the copy fails once i already
      // reaches that cap.
      if (newSize <= i) {
        if (i >= Int.MAX_VALUE - 2)
          throw OutOfMemoryError()
        newSize = Int.MAX_VALUE - 2
      }
      accumulator = accumulator.copyOf(newSize)
    } else if (!iterator.hasNext()) {
      // The iterator ended before filling the presized array, so only the first i slots are
      // returned.
      return accumulator.copyOf(i)
    }
  }
}


fun Collection<*>.toArrayInto(array: Array<Any?>): Array<Any?> {
  val count = size
  if (count != 0) {
    val iterator = this.iterator()
    if (iterator.hasNext()) {
      @Suppress("UNCHECKED_CAST")
      var accumulator = if (count <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, count) as Array<Any?>
      var i = 0
      while (true) {
        accumulator[i++] = iterator.next()
        if (i >= accumulator.size) {
          if (!iterator.hasNext()) return accumulator
          // grow by about half, capped just below Int.MAX_VALUE
          var newSize = (3 * i + 1) ushr 1
          if (newSize <= i) {
            if (i >= Int.MAX_VALUE - 2)
              throw OutOfMemoryError()
            newSize = Int.MAX_VALUE - 2
          }
          accumulator = accumulator.copyOf(newSize)
        } else if (!iterator.hasNext()) {
          // When the caller's array is reused, the slot after the last element is set to null so
          // the end can be found.
          if (accumulator === array) {
            array[i] = null
            return array
          }
          return accumulator.copyOf(i)
        }
      }
    }
  }
  // An empty collection returns the caller's array, with its first slot set to null when it has
  // one.
  if (array.size > 0) array[0] = null
  return array
}
