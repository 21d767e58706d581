/*
 * Carries the success, failure and completion callbacks for stopping receiver monitoring as
 * JSON-object options.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaStopReceiverMonitorOptionsJSONObject : UTSJSONObject() {
    var onSuccess: UTSCallback? = null
    var onFail: UTSCallback? = null
    var onComplete: UTSCallback? = null
}
