package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * This is the untyped counterpart of PlayOption; only onTick may be left out.
 */
open class PlayOptionJSONObject : UTSJSONObject() {
    open lateinit var path: String
    open lateinit var onStart: UTSCallback
    open lateinit var onStartFail: UTSCallback
    open lateinit var onPlayEnd: UTSCallback
    open var onTick: UTSCallback? = null
}
