/*
 * JSON-object variant of the device selection options: a device id plus three UTSCallback fields,
 * which the constructor sets to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaSelectDeviceOptionsJSONObject : UTSJSONObject {
    /**
     * Declared lateinit and left unset by the constructor. Reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var deviceId: String;
    open var onSuccess: UTSCallback?;
    open var onFail: UTSCallback?;
    open var onComplete: UTSCallback?;

    constructor() : super() {
        this.onSuccess = null;
        this.onFail = null;
        this.onComplete = null;
    }
}
