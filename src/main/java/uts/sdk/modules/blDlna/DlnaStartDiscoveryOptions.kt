/*
 * Typed start-discovery arguments, where every field is optional and null by default.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaStartDiscoveryOptions(
    open var timeoutMs: Number? = null,
    open var onDeviceFound: ((device: DlnaDevice) -> Unit)? = null,
    open var onError: ((res: DlnaFail) -> Unit)? = null,
    open var onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((res: DlnaFail) -> Unit)? = null,
    open var onComplete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
