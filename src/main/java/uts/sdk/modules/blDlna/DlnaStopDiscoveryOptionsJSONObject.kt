/*
 * Stop-discovery arguments as a UTSJSONObject, holding only three optional UTSCallback fields.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaStopDiscoveryOptionsJSONObject() : UTSJSONObject() {
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
