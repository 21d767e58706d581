/*
 * Typed stop arguments with only three optional callbacks; failure receives DlnaFail, completion
 * receives Any.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaStopOptions(
    open var onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((res: DlnaFail) -> Unit)? = null,
    open var onComplete: ((res: Any) -> Unit)? = null
) : UTSObject() {
}
