/*
 * Holds one DLNA device: the five @JsonNotNull strings must always be given, while manufacturer,
 * modelName and the two control URLs default to null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaDevice (
	@JsonNotNull
	var id: String,
	@JsonNotNull
	var usn: String,
	@JsonNotNull
	var st: String,
	@JsonNotNull
	var location: String,
	@JsonNotNull
	var friendlyName: String,
	var manufacturer: String? = null,
	var modelName: String? = null,
	var avTransportControlURL: String? = null,
	var renderingControlURL: String? = null
) : UTSObject()
