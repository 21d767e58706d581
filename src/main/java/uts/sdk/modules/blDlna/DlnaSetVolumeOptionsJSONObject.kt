/*
 * JSON-object form of the set-volume arguments, with its callbacks held as UTSCallback values.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaSetVolumeOptionsJSONObject() : UTSJSONObject() {
    /**
     * Reading this before it is assigned throws, since a lateinit property has no default.
     */
    lateinit open var volume: Number
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
