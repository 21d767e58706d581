/*
 * Untyped JSON-object counterpart of the options above. Its three callbacks are UTSCallback
 * values, and the no-argument constructor sets all of them to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaRequestWifiPermissionOptionsJSONObject : UTSJSONObject {
    open var onSuccess: UTSCallback?;
    open var onFail: UTSCallback?;
    open var onComplete: UTSCallback?;

    constructor() : super() {
        this.onSuccess = null;
        this.onFail = null;
        this.onComplete = null;
    }
}
