/*
 * Function of one parameter, callable with call syntax through operator invoke.
 */
package functions

interface OneArgFunction<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
