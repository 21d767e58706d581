/*
 * Wraps the required DlnaDevice array that DlnaGetDevicesOptions.onSuccess receives.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class DlnaGetDevicesResult (
	@JsonNotNull
	var devices: UTSArray<DlnaDevice>
) : UTSObject()
