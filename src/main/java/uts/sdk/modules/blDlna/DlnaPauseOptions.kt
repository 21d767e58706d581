/*
 * Groups the callbacks for a pause request: onSuccess receives a plain UTSJSONObject, onFail a
 * DlnaFail, and onComplete an untyped, possibly null result.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaPauseOptions : UTSObject {
	var onSuccess: ((res: UTSJSONObject) -> Unit)? = null
	var onFail: ((error: DlnaFail) -> Unit)? = null
	var onComplete: ((result: Any?) -> Unit)? = null
	
	/**
	 * Every parameter defaults to null, so a caller can pass only the callbacks it needs.
	 */
	constructor(
		onSuccess: ((res: UTSJSONObject) -> Unit)? = null ,
		onFail: ((error: DlnaFail) -> Unit)? = null ,
		onComplete: ((result: Any?) -> Unit)? = null ,
	) : super() {
		this.onSuccess = onSuccess
		this.onFail = onFail
		this.onComplete = onComplete
	}
}
