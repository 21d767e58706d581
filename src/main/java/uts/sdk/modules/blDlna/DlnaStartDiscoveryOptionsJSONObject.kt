/*
 * Start-discovery arguments as a UTSJSONObject, where all six fields are nullable and default to
 * null, with callbacks held as UTSCallback.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaStartDiscoveryOptionsJSONObject() : UTSJSONObject() {
    open var timeoutMs: Number? = null
    open var onDeviceFound: UTSCallback? = null
    open var onError: UTSCallback? = null
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
