/*
 * Typed options for destroy: three optional success, failure and completion callbacks, each
 * defaulting to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaDestroyOptions(
    open var onSuccess: ((result: UTSJSONObject) -> Unit)? = null,
    open var onFail: ((result: DlnaFail) -> Unit)? = null,
    open var onComplete: ((result: Any) -> Unit)? = null
) : UTSObject()
