/*
 * Stop arguments as a UTSJSONObject, holding only three nullable UTSCallback fields.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaStopOptionsJSONObject() : UTSJSONObject() {
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
