/*
 * Describes media to play: url is required, while title, mimeType and startPositionSec may be
 * null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaMedia (
	@JsonNotNull
	var url: String,
	var title: String? = null,
	var mimeType: String? = null,
	var startPositionSec: Number? = null
) : UTSObject()
