/*
 * Receiver-monitor start arguments as a UTSJSONObject, with the same fields as the typed options
 * but each callback held as a UTSCallback.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaStartReceiverMonitorOptionsJSONObject() : UTSJSONObject() {
    open var intervalMs: Number? = null
    open var idleIntervalMs: Number? = null
    /**
     * This is a nullable Boolean, so leaving it unset stays distinct from false.
     */
    open var includeVolume: Boolean? = null
    open var preferSubscribe: Boolean? = null
    open var onReceiverEvent: UTSCallback? = null
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
