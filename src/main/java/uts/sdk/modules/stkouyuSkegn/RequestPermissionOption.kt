/*
 * Holds a typed permission request. SkegnImpl calls onGrant with true and an empty list, or
 * onDenied with false and one entry per refused permission.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class RequestPermissionOption(
    open var permissions: UTSArray<String>,
    open var onGrant: (success: Boolean, refusedPermissions: UTSArray<RequestPermissionJSONObject>) -> Unit,
    open var onDenied: (success: Boolean, refusedPermissions: UTSArray<RequestPermissionJSONObject>) -> Unit
) : UTSObject()
