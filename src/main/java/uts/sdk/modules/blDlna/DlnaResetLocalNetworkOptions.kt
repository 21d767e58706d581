/*
 * Bundles optional success, fail and complete callbacks as a UTS object. Success takes a
 * UTSJSONObject, fail takes a DlnaFail and complete takes any value. All three default to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaResetLocalNetworkOptions : UTSObject {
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
