/*
 * Three-parameter function type that declares no invoke method of its own.
 */
package functions

interface ThreeArgFunction<P1, P2, P3, R> : Function<R> {
}
