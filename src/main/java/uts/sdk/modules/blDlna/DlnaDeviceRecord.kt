package uts.sdk.modules.bldlna

/** DLNA 设备记录 */
data class DlnaDeviceRecord(
    val id: String,
    val usn: String,
    val st: String,
    val location: String,
    val friendlyName: String,
    val manufacturer: String,
    val modelName: String,
    val avTransportControlURL: String,
    val renderingControlURL: String
)
