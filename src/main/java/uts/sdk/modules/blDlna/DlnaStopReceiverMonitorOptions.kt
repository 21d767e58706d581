/*
 * Typed stop-receiver-monitor arguments with three optional callbacks: success takes
 * UTSJSONObject, failure takes DlnaFail and completion takes Any.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaStopReceiverMonitorOptions(
    open var onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((res: DlnaFail) -> Unit)? = null,
    open var onComplete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
