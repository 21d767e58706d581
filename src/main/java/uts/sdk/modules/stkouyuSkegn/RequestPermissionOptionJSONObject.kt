/*
 * Holds the untyped permission request.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestPermissionOptionJSONObject : UTSJSONObject() {
    /**
     * Empty unless set, in which case no permission is requested.
     */
    open var permissions: UTSArray<String> = UTSArray()
    open lateinit var onGrant: UTSCallback
    open lateinit var onDenied: UTSCallback
}
