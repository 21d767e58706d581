/*
 * Adapts script-side calls to a BlDlna implementation. Each ByJs method reads the fields of a
 * JSON-backed options object, builds the matching typed options object and forwards it to the
 * wrapped instance. Callbacks are bridged by wrapper lambdas that call the script callback only if
 * one was set, so a caller may omit any of them. Results travel back only through those callbacks,
 * and the proxy keeps no state beyond the wrapped instance.
 */
package uts.sdk.modules.blDlna

open class BlDlnaByJsProxy {
	/**
	 * Assigned in the constructor, so it is initialized before any ByJs method can run; every call
	 * below delegates to it.
	 */
	open lateinit var __instance: BlDlna;
	constructor(ins: BlDlna){
		__instance = ins
	}
	open fun initializeByJs(option: DlnaInitOptionsJSONObject): Unit {
		// The typed options get non-null lambdas even when the script left a callback unset. The
		// null check sits inside each lambda, so the implementation can call onSuccess, onFail and
		// onComplete without checking, and an absent script callback simply does nothing.
		return __instance.initialize(DlnaInitOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun destroyByJs(option: DlnaDestroyOptionsJSONObject): Unit {
		return __instance.destroy(DlnaDestroyOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun startDiscoveryByJs(option: DlnaStartDiscoveryOptionsJSONObject): Unit {
		// timeoutMs is copied unchanged. onDeviceFound and onError are extra callbacks beyond the
		// usual three, and they are wrapped the same way, so each device or error reaches the
		// script only when a handler is present.
		return __instance.startDiscovery(DlnaStartDiscoveryOptions(timeoutMs = option.timeoutMs, onDeviceFound = { device -> option.onDeviceFound?.invoke(device) }, onError = { fail -> option.onError?.invoke(fail) }, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun stopDiscoveryByJs(option: DlnaStopDiscoveryOptionsJSONObject): Unit {
		return __instance.stopDiscovery(DlnaStopDiscoveryOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun getDevicesByJs(option: DlnaGetDevicesOptionsJSONObject): Unit {
		return __instance.getDevices(DlnaGetDevicesOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun selectDeviceByJs(option: DlnaSelectDeviceOptionsJSONObject): Unit {
		// deviceId is forwarded as given with no check in this layer, and the success lambda
		// passes its device argument straight to the script.
		return __instance.selectDevice(DlnaSelectDeviceOptions(deviceId = option.deviceId, onSuccess = { device -> option.onSuccess?.invoke(device) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun playByJs(option: DlnaPlayOptionsJSONObject): Unit {
		// media is handed over exactly as read from the JSON object; nothing here converts or
		// validates it.
		return __instance.play(DlnaPlayOptions(media = option.media, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun resumeByJs(option: DlnaResumeOptionsJSONObject): Unit {
		return __instance.resume(DlnaResumeOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun pauseByJs(option: DlnaPauseOptionsJSONObject): Unit {
		return __instance.pause(DlnaPauseOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun stopByJs(option: DlnaStopOptionsJSONObject): Unit {
		return __instance.stop(DlnaStopOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun seekByJs(option: DlnaSeekOptionsJSONObject): Unit {
		// Like volume and muted below, positionSec goes through untouched, and this layer imposes
		// no range on it.
		return __instance.seek(DlnaSeekOptions(positionSec = option.positionSec, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun setVolumeByJs(option: DlnaSetVolumeOptionsJSONObject): Unit {
		return __instance.setVolume(DlnaSetVolumeOptions(volume = option.volume, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun setMuteByJs(option: DlnaSetMuteOptionsJSONObject): Unit {
		return __instance.setMute(DlnaSetMuteOptions(muted = option.muted, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun startReceiverMonitorByJs(option: DlnaStartReceiverMonitorOptionsJSONObject): Unit {
		// All four monitor settings are copied field for field. onReceiverEvent is wrapped like
		// the other callbacks, so each event the implementation raises reaches the script only if
		// a handler is set.
		return __instance.startReceiverMonitor(DlnaStartReceiverMonitorOptions(intervalMs = option.intervalMs, idleIntervalMs = option.idleIntervalMs, includeVolume = option.includeVolume, preferSubscribe = option.preferSubscribe, onReceiverEvent = { event -> option.onReceiverEvent?.invoke(event) }, onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun stopReceiverMonitorByJs(option: DlnaStopReceiverMonitorOptionsJSONObject): Unit {
		return __instance.stopReceiverMonitor(DlnaStopReceiverMonitorOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun getReceiverStatusByJs(option: DlnaGetReceiverStatusOptionsJSONObject): Unit {
		// The status object given to onSuccess is passed straight through, and getCurrentWifi
		// below does the same with its info value.
		return __instance.getReceiverStatus(DlnaGetReceiverStatusOptions(onSuccess = { status -> option.onSuccess?.invoke(status) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun getCurrentWifiByJs(option: DlnaGetCurrentWifiOptionsJSONObject): Unit {
		return __instance.getCurrentWifi(DlnaGetCurrentWifiOptions(onSuccess = { info -> option.onSuccess?.invoke(info) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun requestWifiPermissionByJs(option: DlnaRequestWifiPermissionOptionsJSONObject): Unit {
		return __instance.requestWifiPermission(DlnaRequestWifiPermissionOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	open fun resetLocalNetworkAccessByJs(option: DlnaResetLocalNetworkOptionsJSONObject): Unit {
		return __instance.resetLocalNetworkAccess(DlnaResetLocalNetworkOptions(onSuccess = { result -> option.onSuccess?.invoke(result) }, onFail = { fail -> option.onFail?.invoke(fail) }, onComplete = { completion -> option.onComplete?.invoke(completion) }))
	}
	/**
	 * The logging calls are direct delegations with no options object or callbacks to bridge.
	 */
	open fun setLogEnabledByJs(enabled: Boolean): Unit {
		return __instance.setLogEnabled(enabled)
	}
	open fun isLogEnabledByJs(): Boolean {
		return __instance.isLogEnabled()
	}
}
