/*
 * Holds a Wi-Fi connection snapshot where connected is non-nullable and defaults to false, while
 * every other reading may be null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaWifiInfo(@JsonNotNull
var connected: Boolean = false, var ssid: String? = null, var bssid: String? = null, var ipAddress: String? = null, var gateway: String? = null, var rssi: Number? = null, var signalStrength: Number? = null, var frequencyMHz: Number? = null, var linkSpeedMbps: Number? = null) : UTSObject() {
}
