/*
 * Renders a lambda object as a readable signature string by reflecting on its runtime class.
 */
package runtime.support

/**
 * The lambda's signature read from its `invoke` method by Java reflection, e.g.
 * "(java.lang.String) -> java.lang.Integer". When the class declares no such method, its class
 * name is returned.
 */
fun renderLambdaToString(lambda: Function<*>): String {
    // Bridge methods are skipped so the typed invoke is found rather than an erased one taking and
    // returning Object.
    val invoke = lambda.javaClass.declaredMethods.firstOrNull { it.name == "invoke" && !it.isBridge }
        ?: return lambda.javaClass.name
    return invoke.genericParameterTypes.joinToString(", ", "(", ") -> ") { it.typeName } +
        invoke.genericReturnType.typeName
}
