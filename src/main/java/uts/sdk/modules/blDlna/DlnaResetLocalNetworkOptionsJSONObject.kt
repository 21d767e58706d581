/*
 * JSON-object form of the reset options. Each of the three UTSCallback fields starts as null from
 * the no-argument constructor and stays null until assigned.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaResetLocalNetworkOptionsJSONObject : UTSJSONObject {
    open var onSuccess: UTSCallback?;
    open var onFail: UTSCallback?;
    open var onComplete: UTSCallback?;

    constructor() : super() {
        this.onSuccess = null;
        this.onFail = null;
        this.onComplete = null;
    }
}
