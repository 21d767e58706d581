/*
 * Pairs a required mute flag, marked JsonNotNull, with optional success, fail and complete
 * callbacks in a UTS object. Success receives a UTSJSONObject and fail receives a DlnaFail.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaSetMuteOptions : UTSObject {
    @JsonNotNull
    open var muted: Boolean;
    open var onSuccess: ((res: UTSJSONObject) -> Unit)?;
    open var onFail: ((err: DlnaFail) -> Unit)?;
    open var onComplete: ((res: Any) -> Unit)?;

    /**
     * muted defaults to false, so an object built without it holds false, never null. All three
     * callbacks default to null.
     */
    constructor(
        muted: Boolean = false,
        onSuccess: ((res: UTSJSONObject) -> Unit)? = null,
        onFail: ((err: DlnaFail) -> Unit)? = null,
        onComplete: ((res: Any) -> Unit)? = null,
    ) : super() {
        this.muted = muted;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onComplete = onComplete;
    }
}
