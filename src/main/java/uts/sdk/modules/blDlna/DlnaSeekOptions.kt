/*
 * Pairs a required target position with optional success, fail and complete callbacks in a UTS
 * object. Success receives a UTSJSONObject and fail receives a DlnaFail.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaSeekOptions : UTSObject {
    /**
     * Has no default, so every construction must supply it. This class does not check its sign or
     * range.
     */
    @JsonNotNull
    open var positionSec: Number;
    open var onSuccess: ((res: UTSJSONObject) -> Unit)?;
    open var onFail: ((err: DlnaFail) -> Unit)?;
    open var onComplete: ((res: Any) -> Unit)?;

    constructor(
        positionSec: Number,
        onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
        onFail: ((err: DlnaFail) -> Unit)? = null,
        onComplete: ((res: Any) -> Unit)? = null,
    ) : super() {
        this.positionSec = positionSec;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onComplete = onComplete;
    }
}
