package ly.img.android.pesdk.utils

/**
 * Loads lists of class names, as the operation chain is given in [config.OperationRoot].
 */
object ClassArrayLoader {

    /**
     * Loads the classes of [classNames] in order. A name of a class that is not a [baseClass] but
     * holds a static `classes` array of names is replaced by the classes of that array, loaded the
     * same way. Names of classes that are not part of the build are skipped.
     *
     * @param classNames fully qualified class names
     * @param baseClass the class every loaded class must extend
     * @return the loaded classes, all of them [baseClass] subclasses
     */
    @JvmStatic
    fun recursiveClassArrayLoad(classNames: Array<String>, baseClass: Class<*>): Array<Class<*>> {
        val result = ArrayList<Class<*>>()
        load(classNames, baseClass, result)
        return result.toTypedArray()
    }

    private fun load(classNames: Array<String>, baseClass: Class<*>, result: ArrayList<Class<*>>) {
        for (name in classNames) {
            val clazz = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                continue
            }
            if (baseClass.isAssignableFrom(clazz)) {
                result.add(clazz)
            } else {
                val nested = try {
                    clazz.getField("classes").get(null)
                } catch (e: NoSuchFieldException) {
                    null
                }
                if (nested is Array<*>) {
                    load(nested.filterIsInstance<String>().toTypedArray(), baseClass, result)
                } else {
                    throw IllegalArgumentException("$name is neither a ${baseClass.name} nor a list of classes")
                }
            }
        }
    }
}
