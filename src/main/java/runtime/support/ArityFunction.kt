/*
 * Function type that reports how many parameters it takes through arity.
 */
package runtime.support

interface ArityFunction<R> : Function<R> {
    val arity: Int
}
