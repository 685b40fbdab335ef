package reflection

/**
 * Something that declares members, such as a class; ReflectClass adds the backing Java class.
 */
interface DeclarationContainer
