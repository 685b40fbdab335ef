/*
 * Declaration container that also exposes the Java Class it describes.
 */
package runtime.support

import reflection.DeclarationContainer

interface ReflectClass : DeclarationContainer {
    val type: Class<*>
}
