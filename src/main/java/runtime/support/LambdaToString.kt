package runtime.support

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/** Java types shown under their Kotlin names; primitives and their boxes share a name. */
private val KOTLIN_NAMES: Map<Class<*>, String> = mapOf(
    Void.TYPE to "kotlin.Unit",
    Int::class.javaPrimitiveType!! to "kotlin.Int",
    Long::class.javaPrimitiveType!! to "kotlin.Long",
    Short::class.javaPrimitiveType!! to "kotlin.Short",
    Byte::class.javaPrimitiveType!! to "kotlin.Byte",
    Char::class.javaPrimitiveType!! to "kotlin.Char",
    Boolean::class.javaPrimitiveType!! to "kotlin.Boolean",
    Float::class.javaPrimitiveType!! to "kotlin.Float",
    Double::class.javaPrimitiveType!! to "kotlin.Double",
    Int::class.javaObjectType to "kotlin.Int",
    Long::class.javaObjectType to "kotlin.Long",
    Short::class.javaObjectType to "kotlin.Short",
    Byte::class.javaObjectType to "kotlin.Byte",
    Char::class.javaObjectType to "kotlin.Char",
    Boolean::class.javaObjectType to "kotlin.Boolean",
    Float::class.javaObjectType to "kotlin.Float",
    Double::class.javaObjectType to "kotlin.Double",
    Any::class.java to "kotlin.Any",
    String::class.java to "kotlin.String",
    CharSequence::class.java to "kotlin.CharSequence",
    Number::class.java to "kotlin.Number",
    Throwable::class.java to "kotlin.Throwable",
    Comparable::class.java to "kotlin.Comparable",
    Iterable::class.java to "kotlin.collections.Iterable",
    Iterator::class.java to "kotlin.collections.Iterator",
    Collection::class.java to "kotlin.collections.Collection",
    List::class.java to "kotlin.collections.List",
    ListIterator::class.java to "kotlin.collections.ListIterator",
    Set::class.java to "kotlin.collections.Set",
    Map::class.java to "kotlin.collections.Map",
    Map.Entry::class.java to "kotlin.collections.Map.Entry",
    Unit::class.java to "kotlin.Unit",
    IntArray::class.java to "kotlin.IntArray",
    LongArray::class.java to "kotlin.LongArray",
    ShortArray::class.java to "kotlin.ShortArray",
    ByteArray::class.java to "kotlin.ByteArray",
    CharArray::class.java to "kotlin.CharArray",
    BooleanArray::class.java to "kotlin.BooleanArray",
    FloatArray::class.java to "kotlin.FloatArray",
    DoubleArray::class.java to "kotlin.DoubleArray"
)

/**
 * The lambda's signature read from its `invoke` method by Java reflection, e.g.
 * "(kotlin.String) -> kotlin.Int". Java types are shown under their Kotlin names. When the class
 * declares no such method, its class name is returned.
 */
fun renderLambdaToString(lambda: Function<*>): String {
    val invoke = findInvoke(lambda) ?: return lambda.javaClass.name
    val parameters = invoke.genericParameterTypes.joinToString(", ") { renderType(it) }
    return "($parameters) -> ${renderType(invoke.genericReturnType)}"
}

/**
 * The most derived non-bridge instance `invoke`, preferring one whose parameter count is the
 * lambda's arity when that is known.
 */
private fun findInvoke(lambda: Function<*>): Method? {
    val arity = (lambda as? ArityFunction<*>)?.arity
    var type: Class<*>? = lambda.javaClass
    while (type != null && type != Any::class.java) {
        val candidates = type.declaredMethods.filter {
            it.name == "invoke" && !it.isBridge && !it.isSynthetic && !Modifier.isStatic(it.modifiers)
        }
        val match = candidates.firstOrNull { arity == null || it.parameterTypes.size == arity }
            ?: candidates.firstOrNull()
        if (match != null) return match
        type = type.superclass
    }
    return null
}

private fun renderType(type: Type): String = when (type) {
    is Class<*> -> renderClass(type)
    is ParameterizedType -> {
        val raw = renderType(type.rawType)
        val arguments = type.actualTypeArguments.joinToString(", ") { renderType(it) }
        "$raw<$arguments>"
    }
    is WildcardType -> when {
        type.lowerBounds.isNotEmpty() -> "in ${renderType(type.lowerBounds[0])}"
        type.upperBounds.isEmpty() || type.upperBounds[0] == Any::class.java -> "*"
        else -> "out ${renderType(type.upperBounds[0])}"
    }
    is GenericArrayType -> "kotlin.Array<${renderType(type.genericComponentType)}>"
    is TypeVariable<*> -> type.name
    else -> type.toString()
}

private fun renderClass(type: Class<*>): String {
    KOTLIN_NAMES[type]?.let { return it }
    if (type.isArray) {
        return "kotlin.Array<${renderClass(type.componentType)}>"
    }
    return type.name.replace('$', '.')
}
