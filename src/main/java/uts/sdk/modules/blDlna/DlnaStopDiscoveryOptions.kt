/*
 * Typed stop-discovery arguments holding only optional success, failure and completion callbacks,
 * each null unless supplied.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaStopDiscoveryOptions(
    open var onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((res: DlnaFail) -> Unit)? = null,
    open var onComplete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
