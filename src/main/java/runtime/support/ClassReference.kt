/*
 * Wraps a Java Class as a ReflectClass whose equality and hash depend only on that class; the
 * module name is not kept.
 */
package runtime.support

class ClassReference(jClass: Class<*>, moduleName: String) : ReflectClass {

    override val type: Class<*> = jClass

    override fun equals(other: Any?): Boolean =
        other is ClassReference && type == other.type

    override fun hashCode(): Int =
        type.hashCode()

    override fun toString(): String =
        "${type.toString()} (Kotlin reflection is not available)"
}
