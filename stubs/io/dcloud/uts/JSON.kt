// Stand-in for the host runtime's io.dcloud.uts JSON, Math, Number operators and console, which
// no registry serves: only the members that the modules call.
package io.dcloud.uts

import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    /** Objects become UTSJSONObject, arrays UTSArray, numbers Number. */
    fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

    fun stringify(value: Any?): String {
        val json = toJson(value)
        return if (json is String) JSONObject.quote(json) else json.toString()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL, null -> null
        is JSONObject -> UTSJSONObject().also { obj ->
            value.keys().forEach { key -> obj[key] = fromJson(value.get(key)) }
        }
        is JSONArray -> UTSArray<Any?>().also { arr ->
            for (i in 0 until value.length()) arr.add(fromJson(value.get(i)))
        }
        else -> value
    }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Boolean, is Number -> value
        is Map<*, *> -> JSONObject().also { obj ->
            value.forEach { (k, v) -> if (v !is Function<*>) obj.put(k.toString(), toJson(v)) }
        }
        is Iterable<*> -> JSONArray().also { arr -> value.forEach { arr.put(toJson(it)) } }
        else -> JSONObject().also { obj ->
            // A typed object: its own fields, up to the runtime's or the JDK's base classes.
            var type: Class<*>? = value.javaClass
            while (type != null && type != Any::class.java && type != Throwable::class.java) {
                for (field in type.declaredFields) {
                    if (Modifier.isStatic(field.modifiers) || field.isSynthetic || obj.has(field.name)) continue
                    field.isAccessible = true
                    val v = field.get(value)
                    if (v != null && v !is Function<*>) obj.put(field.name, toJson(v))
                }
                type = type.superclass
            }
        }
    }
}

object Math {
    fun round(x: Number): Number = kotlin.math.floor(x.toDouble() + 0.5)

    fun abs(x: Number): Number = if (x is Int) kotlin.math.abs(x) else kotlin.math.abs(x.toDouble())

    /**
     * With a NaN argument this stub returns b when a is NaN and a when only b is, unlike the
     * JavaScript Math.max that this object imitates, which gives NaN whenever either argument is
     * NaN.
     */
    fun max(a: Number, b: Number): Number = if (a.toDouble() >= b.toDouble()) a else b

    /**
     * Math.min here handles NaN the same way as max, where JavaScript's Math.min gives NaN.
     */
    fun min(a: Number, b: Number): Number = if (a.toDouble() <= b.toDouble()) a else b
}

operator fun Number.minus(other: Number): Number =
    if (this is Int && other is Int) this - other else toDouble() - other.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
