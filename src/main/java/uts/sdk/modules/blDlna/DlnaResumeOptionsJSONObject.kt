/*
 * JSON-object variant of the resume options. It has three UTSCallback fields, and the empty
 * constructor sets every one of them to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaResumeOptionsJSONObject : UTSJSONObject {
    open var onSuccess: UTSCallback?;
    open var onFail: UTSCallback?;
    open var onComplete: UTSCallback?;

    constructor() : super() {
        this.onSuccess = null;
        this.onFail = null;
        this.onComplete = null;
    }
}
