/*
 * Declares the contract for a DLNA casting implementation: device discovery and selection,
 * playback control, receiver monitoring, Wi-Fi and local-network access, and logging. Every
 * operation except the two logging methods returns Unit and reports its outcome through callbacks
 * held in its options object.
 */
package uts.sdk.modules.blDlna

interface BlDlna {
	fun initialize(option: DlnaInitOptions)
	fun destroy(option: DlnaDestroyOptions)
	fun startDiscovery(option: DlnaStartDiscoveryOptions)
	fun stopDiscovery(option: DlnaStopDiscoveryOptions)
	fun getDevices(option: DlnaGetDevicesOptions)
	fun selectDevice(option: DlnaSelectDeviceOptions)
	fun play(option: DlnaPlayOptions)
	fun resume(option: DlnaResumeOptions)
	fun pause(option: DlnaPauseOptions)
	fun stop(option: DlnaStopOptions)
	fun seek(option: DlnaSeekOptions)
	fun setVolume(option: DlnaSetVolumeOptions)
	fun setMute(option: DlnaSetMuteOptions)
	fun startReceiverMonitor(option: DlnaStartReceiverMonitorOptions)
	fun stopReceiverMonitor(option: DlnaStopReceiverMonitorOptions)
	fun getReceiverStatus(option: DlnaGetReceiverStatusOptions)
	fun getCurrentWifi(option: DlnaGetCurrentWifiOptions)
	fun requestWifiPermission(option: DlnaRequestWifiPermissionOptions)
	fun resetLocalNetworkAccess(option: DlnaResetLocalNetworkOptions)
	/**
	 * These two members take and return plain values and carry no callbacks.
	 */
	fun setLogEnabled(enabled: Boolean)
	fun isLogEnabled(): Boolean
}
