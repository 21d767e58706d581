/*
 * JSON-object form of the play options. Because media is lateinit, reading it before it is set
 * throws UninitializedPropertyAccessException.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaPlayOptionsJSONObject : UTSJSONObject() {
	lateinit var media: DlnaMedia
	var onSuccess: UTSCallback? = null
	var onFail: UTSCallback? = null
	var onComplete: UTSCallback? = null
}
