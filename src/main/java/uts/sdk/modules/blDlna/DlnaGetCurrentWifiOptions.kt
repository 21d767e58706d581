/*
 * Groups the callbacks for a current Wi-Fi request: onSuccess receives a DlnaWifiInfo, onFail a
 * DlnaFail, and onComplete an untyped, possibly null result.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSObject

open class DlnaGetCurrentWifiOptions : UTSObject {
	var onSuccess: ((res: DlnaWifiInfo) -> Unit)? = null
	var onFail: ((error: DlnaFail) -> Unit)? = null
	var onComplete: ((result: Any?) -> Unit)? = null
	
	/**
	 * Every parameter defaults to null, so a caller can pass only the callbacks it needs.
	 */
	constructor(
		onSuccess: ((res: DlnaWifiInfo) -> Unit)? = null ,
		onFail: ((error: DlnaFail) -> Unit)? = null ,
		onComplete: ((result: Any?) -> Unit)? = null ,
	) : super() {
		this.onSuccess = onSuccess
		this.onFail = onFail
		this.onComplete = onComplete
	}
}
