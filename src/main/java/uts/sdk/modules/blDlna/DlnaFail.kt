/*
 * Error type that the onFail callbacks of the typed option classes receive, with errCode declared
 * as a Number.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uniapp.IUniError

interface DlnaFail : IUniError {
	override var errCode: Number
}
