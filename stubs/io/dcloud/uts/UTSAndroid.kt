// Stand-in for the host runtime's io.dcloud.uts UTSAndroid and UTSBridge, which no registry
// serves: only the members that the modules call, and the two that let a host hand in its
// activity and reach a registered instance.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
    private var activity: Activity? = null

    /** The host's part: the activity that the modules run in. */
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    fun `typeof`(value: Any?): String = when (value) {
        null -> "undefined"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }

    fun getSystemPermissionDenied(activity: Activity, permissions: List<String>): UTSArray<String> {
        val denied = UTSArray<String>()
        denied.addAll(permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED })
        return denied
    }

    /** Asks the activity, then reports from what it has granted: all, or the ones it refused. */
    fun requestSystemPermission(
        activity: Activity,
        permissions: List<String>,
        success: (allRight: Boolean, granted: List<String>) -> Unit,
        failure: (doNotAskAgain: Boolean, denied: List<String>) -> Unit,
    ) {
        activity.requestPermissions(permissions.toTypedArray(), 0)
        val denied = getSystemPermissionDenied(activity, permissions)
        if (denied.isEmpty()) {
            success(true, permissions)
        } else {
            failure(false, denied)
        }
    }
}

object UTSBridge {
    private val instances = mutableListOf<Any>()

    /** Keeps the instance; the id returned is how the host reaches it. */
    fun registerJavaScriptClassInstance(instance: Any): Int {
        instances.add(instance)
        return instances.size - 1
    }

    /** The host's part: the instance registered under an id. */
    fun getJavaScriptClassInstance(id: Int): Any? = instances.getOrNull(id)
}
