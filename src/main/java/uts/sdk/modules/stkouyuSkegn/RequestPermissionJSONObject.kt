package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSJSONObject

/**
 * One permission that was refused.
 */
open class RequestPermissionJSONObject(
    open var permission: String
) : UTSJSONObject()
