/*
 * Typed arguments for starting the receiver monitor: two interval numbers, two boolean flags and
 * four callbacks, all optional and null by default.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaStartReceiverMonitorOptions(
    open var intervalMs: Number? = null,
    open var idleIntervalMs: Number? = null,
    open var includeVolume: Boolean? = null,
    open var preferSubscribe: Boolean? = null,
    open var onReceiverEvent: ((event: DlnaReceiverEvent) -> Unit)? = null,
    open var onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((res: DlnaFail) -> Unit)? = null,
    open var onComplete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
