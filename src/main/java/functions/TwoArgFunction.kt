/*
 * Function of two parameters, called through the named method invoke2.
 */
package functions

interface TwoArgFunction<P1, P2, R> : Function<R> {
    fun invoke2(p1: P1, p2: P2): R
}
