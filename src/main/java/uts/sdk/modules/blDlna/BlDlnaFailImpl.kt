/*
 * Error type that is both a UniError and a DlnaFail, so it fits where onFail expects a DlnaFail,
 * carrying a numeric code and message.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uniapp.UniError

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
open class BlDlnaFailImpl : UniError, DlnaFail {
	override lateinit var errCode: Number
	constructor(errCode: Number, errMsg: String) : super() {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		this.errMsg = errMsg
	}
}
