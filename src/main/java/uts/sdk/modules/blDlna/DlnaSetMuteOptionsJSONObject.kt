/*
 * Carries set-mute arguments as a UTSJSONObject: a muted flag, false by default, plus three
 * optional callbacks.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaSetMuteOptionsJSONObject() : UTSJSONObject() {
    open var muted: Boolean = false
    open var onSuccess: UTSCallback? = null
    open var onFail: UTSCallback? = null
    open var onComplete: UTSCallback? = null
}
