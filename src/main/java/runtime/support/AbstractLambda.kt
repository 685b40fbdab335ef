/*
 * Serializable base for lambdas with a fixed arity, rendering toString through
 * renderLambdaToString.
 */
package runtime.support

import java.io.Serializable

abstract class AbstractLambda<R>(override val arity: Int) : ArityFunction<R>, Serializable {
    override fun toString(): String = renderLambdaToString(this)
}
