// Stand-in for the host runtime's io.dcloud.uts value types, which no registry serves: only the
// members that the modules call.
package io.dcloud.uts

@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject

/** A JSON object of the script side: a map from names to values. */
open class UTSJSONObject : LinkedHashMap<String, Any?>()

/** A script array: a list with a Number length and Number indexes. */
open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    operator fun get(index: Number): T = get(index.toInt())

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }
}

/** A script function handed to the modules: called with any arguments. */
open class UTSCallback(private val body: (args: List<Any?>) -> Any?) {
    operator fun invoke(vararg args: Any?): Any? = body(args.toList())
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

fun _uO(vararg entries: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    obj.putAll(entries)
    return obj
}
