/*
 * JSON-object form of the device-list options, holding the same three callbacks as untyped,
 * nullable UTSCallback values.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DlnaGetDevicesOptionsJSONObject : UTSJSONObject() {
	var onSuccess: UTSCallback? = null
	var onFail: UTSCallback? = null
	var onComplete: UTSCallback? = null
}
