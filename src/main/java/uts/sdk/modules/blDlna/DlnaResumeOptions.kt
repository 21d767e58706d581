/*
 * Bundles three optional callbacks as a UTS object, each defaulting to null. Success gets a
 * UTSJSONObject, fail gets a DlnaFail, and complete gets any value.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaResumeOptions : UTSObject {
    open var onSuccess: ((res: UTSJSONObject) -> Unit)?;
    open var onFail: ((err: DlnaFail) -> Unit)?;
    open var onComplete: ((res: Any) -> Unit)?;

    constructor(
        onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
        onFail: ((err: DlnaFail) -> Unit)? = null,
        onComplete: ((res: Any) -> Unit)? = null,
    ) : super() {
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onComplete = onComplete;
    }
}
