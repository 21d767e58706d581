/*
 * Pairs a required device id with optional success, fail and complete callbacks in a UTS object.
 * Each callback defaults to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaSelectDeviceOptions : UTSObject {
    @JsonNotNull
    open var deviceId: String;
    /**
     * Unlike the other option types in this document, its success callback receives a DlnaDevice
     * rather than a UTSJSONObject.
     */
    open var onSuccess: ((res: DlnaDevice) -> Unit)?;
    open var onFail: ((err: DlnaFail) -> Unit)?;
    open var onComplete: ((res: Any) -> Unit)?;

    constructor(
        deviceId: String,
        onSuccess: ((res: DlnaDevice) -> Unit)? = null,
        onFail: ((err: DlnaFail) -> Unit)? = null,
        onComplete: ((res: Any) -> Unit)? = null,
    ) : super() {
        this.deviceId = deviceId;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
        this.onComplete = onComplete;
    }
}
