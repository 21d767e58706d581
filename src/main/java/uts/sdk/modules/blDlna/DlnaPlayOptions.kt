/*
 * Carries the media to play together with the callbacks for a play request; onSuccess receives a
 * plain UTSJSONObject and onFail a DlnaFail.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class DlnaPlayOptions : UTSObject {
	/**
	 * The constructor gives media no default, so every instance must be built with a DlnaMedia;
	 * only the callbacks can be left out.
	 */
	@JsonNotNull
	var media: DlnaMedia
	var onSuccess: ((res: UTSJSONObject) -> Unit)? = null
	var onFail: ((error: DlnaFail) -> Unit)? = null
	var onComplete: ((result: Any?) -> Unit)? = null
	
	constructor(
		media: DlnaMedia,
		onSuccess: ((res: UTSJSONObject) -> Unit)? = null ,
		onFail: ((error: DlnaFail) -> Unit)? = null ,
		onComplete: ((result: Any?) -> Unit)? = null ,
	) : super() {
		this.media = media
		this.onSuccess = onSuccess
		this.onFail = onFail
		this.onComplete = onComplete
	}
}
