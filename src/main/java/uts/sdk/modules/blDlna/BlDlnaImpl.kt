/*
 * Connects the BlDlna interface to BlDlnaBridge for DLNA device discovery, media casting, receiver
 * monitoring and Wi-Fi queries on Android. Each operation takes an options object and answers
 * through onSuccess or onFail, then calls runComplete with the same payload. The bridge hands back
 * JSON strings, which parseDevice, parseReceiverStatus and mapError turn into typed results or
 * failures. initialize must succeed before the operations guarded by ensureInit reach the bridge,
 * and destroy reverses it. Discovery and receiver listeners live in instance fields that bridge
 * callbacks read when they fire, so clearing those fields in the stop methods and destroy silences
 * late events.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JSON
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc

import uts.sdk.modules.bldlna.BlDlnaBridge
import uts.sdk.modules.bldlna.ErrorCallback
import uts.sdk.modules.bldlna.StringCallback
import uts.sdk.modules.bldlna.SuccessCallback

open class BlDlnaImpl : BlDlna {
  override fun initialize(option: DlnaInitOptions) {
    try {
      BlDlnaBridge.initialize()
      // The flag is set only after the bridge call returns without throwing, so a failed
      // initialize leaves the guarded operations blocked.
      initialized = true
      option.onSuccess?.invoke(_uO("ok" to true))
      runComplete(option.onComplete, _uO("ok" to true))
    } catch (e: Throwable) {
      // Any exception from the bridge is reported with code 90010006 and the exception's text as
      // the message.
      val fail = createDlnaFail(90010006, "" + e)
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
    }
  }

  override fun destroy(option: DlnaDestroyOptions) {
    try {
      BlDlnaBridge.destroy()
      initialized = false
      // Clearing the stored listeners means any bridge callback that is still queued finds null
      // and delivers nothing.
      lastReceiverStatus = null
      discoveryOnDeviceFound = null
      discoveryOnError = null
      receiverOnEvent = null
      option.onSuccess?.invoke(_uO("ok" to true))
      runComplete(option.onComplete, _uO("ok" to true))
    } catch (e: Throwable) {
      val fail = createDlnaFail(90010006, "" + e)
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
    }
  }

  override fun startDiscovery(option: DlnaStartDiscoveryOptions) {
    console.log("[bl-dlna] startDiscovery enter, initialized=", initialized)
    // When ensureInit returns false, onComplete still fires, with an empty object, and the bridge
    // is not called.
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    val timeoutMs = option.timeoutMs ?: 5000
    console.log("[bl-dlna] startDiscovery call bridge, timeoutMs=", timeoutMs)
    // Listeners stay registered until stopDiscovery or destroy
    discoveryOnDeviceFound = option.onDeviceFound
    discoveryOnError = option.onError

    val context = UTSAndroid.getAppContext()
    if (context == null) {
      val fail = createDlnaFail(90010006, "app context unavailable")
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
      return
    }

    // The bridge reports devices and errors one at a time through these two lambdas until
    // discovery is stopped.
    BlDlnaBridge.startDiscovery(
      context,
      timeoutMs.toLong(),
      { deviceJson ->
        try {
          console.log("[bl-dlna] onDevice callback")
          val device = parseDevice(deviceJson)
          // Devices whose parsed id is empty are dropped silently rather than passed to the
          // listener.
          if (device.id.length > 0) {
            discoveryOnDeviceFound?.invoke(device)
          }
        } catch (e: Throwable) {
          // A device that fails to parse is only logged, so one bad entry does not end discovery
          // or reach onFail.
          console.log("[bl-dlna] onDevice parse error:", errorText(e))
        }
      },
      { err ->
        try {
          val fail = mapError(err)
          discoveryOnError?.invoke(fail)
        } catch (e: Throwable) {
          console.log("[bl-dlna] onError dispatch error:", errorText(e))
        }
      },
    )

    // Success means only that discovery started; devices arrive later through onDeviceFound.
    option.onSuccess?.invoke(_uO("discovering" to true))
    runComplete(option.onComplete, _uO("discovering" to true))
  }

  override fun stopDiscovery(option: DlnaStopDiscoveryOptions) {
    console.log("[bl-dlna] stopDiscovery")
    // Not guarded by ensureInit, so it can be called before initialize or after destroy.
    BlDlnaBridge.stopDiscovery()
    discoveryOnDeviceFound = null
    discoveryOnError = null
    option.onSuccess?.invoke(_uO("discovering" to false))
    runComplete(option.onComplete, _uO("discovering" to false))
  }

  override fun getDevices(option: DlnaGetDevicesOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    try {
      val json = BlDlnaBridge.getDevicesJson()
      // The bridge returns an object wrapping the list, for example {"devices":[{...},{...}]},
      // which yields two DlnaDevice entries.
      val wrapper = JSON.parse(json) as UTSJSONObject
      val arr = wrapper["devices"] as UTSArray<Any>
      val result = UTSArray<DlnaDevice>()
      var i: Number = 0
      while (i < arr.length) {
        val item = arr[i]
        // Each item is turned back into a JSON string so the list and single-device paths share
        // parseDevice.
        result.push(parseDevice(JSON.stringify(item)))
        i++
      }
      // onSuccess receives a DlnaGetDevicesResult, while onComplete receives a plain object with
      // the same devices array.
      option.onSuccess?.invoke(DlnaGetDevicesResult(result))
      runComplete(option.onComplete, _uO("devices" to result))
    } catch (e: Throwable) {
      val fail = createDlnaFail(90010006, "" + e)
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
    }
  }

  override fun selectDevice(option: DlnaSelectDeviceOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    // An empty deviceId is rejected locally with 90010001, the code used here for missing or
    // invalid arguments.
    if (option.deviceId.length == 0) {
      val fail = createDlnaFail(90010001, "deviceId is required")
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
      return
    }

    try {
      val json = BlDlnaBridge.selectDevice(option.deviceId)
      val device = parseDevice(json)
      option.onSuccess?.invoke(device)
      runComplete(option.onComplete, device)
    } catch (e: Throwable) {
      // Unlike getDevices, a thrown error is passed through mapError, so the bridge's own error
      // text decides the failure.
      val fail = mapError("" + e)
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
    }
  }

  override fun play(option: DlnaPlayOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    if (option.media.url.length == 0) {
      val fail = createDlnaFail(90010001, "media.url is required")
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
      return
    }

    // Missing fields default to an empty title, "video/mp4" and a start position of 0 seconds.
    BlDlnaBridge.playAsync(
      option.media.url,
      option.media.title ?: "",
      option.media.mimeType ?: "video/mp4",
      toDouble(option.media.startPositionSec ?: 0),
      {
        // The PLAYING state is reported from the bridge's success callback, not read back from the
        // receiver.
        option.onSuccess?.invoke(_uO("state" to "PLAYING"))
        runComplete(option.onComplete, _uO("state" to "PLAYING"))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun resume(option: DlnaResumeOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    BlDlnaBridge.resumeAsync(
      {
        option.onSuccess?.invoke(_uO("state" to "PLAYING"))
        runComplete(option.onComplete, _uO("state" to "PLAYING"))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun pause(option: DlnaPauseOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    BlDlnaBridge.pauseAsync(
      {
        // The reported state is fixed by the command that succeeded, like PLAYING for resume and
        // STOPPED for stop.
        option.onSuccess?.invoke(_uO("state" to "PAUSED_PLAYBACK"))
        runComplete(option.onComplete, _uO("state" to "PAUSED_PLAYBACK"))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun stop(option: DlnaStopOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    BlDlnaBridge.stopAsync(
      {
        option.onSuccess?.invoke(_uO("state" to "STOPPED"))
        runComplete(option.onComplete, _uO("state" to "STOPPED"))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun seek(option: DlnaSeekOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    val seconds = toDouble(option.positionSec)
    // Zero is accepted and any negative value is rejected before the bridge is called, for example
    // -1.5 fails with 90010001.
    if (seconds < 0) {
      val fail = createDlnaFail(90010001, "positionSec must be >= 0")
      option.onFail?.invoke(fail)
      runComplete(option.onComplete, fail)
      return
    }

    BlDlnaBridge.seekAsync(
      seconds,
      {
        option.onSuccess?.invoke(_uO("positionSec" to seconds))
        runComplete(option.onComplete, _uO("positionSec" to seconds))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun setVolume(option: DlnaSetVolumeOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    // Clamp to the 0..100 range
    val volume = toInt(Math.max(0, Math.min(100, option.volume)))
    // The bridge and the success payload both get the clamped value, so a request of 150 reports
    // volume 100 and -5 reports 0.
    BlDlnaBridge.setVolumeAsync(
      volume,
      {
        option.onSuccess?.invoke(_uO("volume" to volume))
        runComplete(option.onComplete, _uO("volume" to volume))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun setMute(option: DlnaSetMuteOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    BlDlnaBridge.setMuteAsync(
      option.muted,
      {
        // The result echoes the requested mute state, not one read back from the device.
        option.onSuccess?.invoke(_uO("muted" to option.muted))
        runComplete(option.onComplete, _uO("muted" to option.muted))
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun startReceiverMonitor(option: DlnaStartReceiverMonitorOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    receiverOnEvent = option.onReceiverEvent

    // Defaults are a 1000 ms interval, a 3000 ms idle interval and no volume reporting.
    BlDlnaBridge.startReceiverMonitor(
      (option.intervalMs ?: 1000).toLong(),
      (option.idleIntervalMs ?: 3000).toLong(),
      option.includeVolume ?: false,
      { json ->
        val status = parseReceiverStatus(json)
        // Every polled status goes through emitReceiverStatus, which can read the receiverOnEvent
        // listener set just above.
        emitReceiverStatus(status)
      },
      { err ->
        val fail = mapError(err)
        // Monitor errors go only to onFail, without onComplete, and may arrive after the start has
        // already reported success.
        option.onFail?.invoke(fail)
      },
    )

    // Success is reported as soon as polling is requested, before any status arrives.
    option.onSuccess?.invoke(_uO("monitoring" to true, "mode" to "poll"))
    runComplete(option.onComplete, _uO("monitoring" to true, "mode" to "poll"))
  }

  override fun stopReceiverMonitor(option: DlnaStopReceiverMonitorOptions) {
    BlDlnaBridge.stopReceiverMonitor()
    // Clearing the cached status and the listener stops late poll results from being delivered.
    lastReceiverStatus = null
    receiverOnEvent = null
    option.onSuccess?.invoke(_uO("monitoring" to false))
    runComplete(option.onComplete, _uO("monitoring" to false))
  }

  override fun getReceiverStatus(option: DlnaGetReceiverStatusOptions) {
    if (!ensureInit(option.onFail)) {
      runComplete(option.onComplete, _uO())
      return
    }

    // Use the status already held by the bridge; otherwise query the receiver once
    val raw = BlDlnaBridge.getLastReceiverStatusJson()
    // The cached-status path does not update lastReceiverStatus; only a fresh query below writes
    // it.
    if (raw != null) {
      val status = parseReceiverStatus(raw)
      option.onSuccess?.invoke(status)
      runComplete(option.onComplete, status)
      return
    }

    BlDlnaBridge.queryReceiverStatusAsync(
      false,
      { json ->
        val status = parseReceiverStatus(json)
        // A queried status is kept in lastReceiverStatus as well as being returned.
        lastReceiverStatus = status
        option.onSuccess?.invoke(status)
        runComplete(option.onComplete, status)
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun getCurrentWifi(option: DlnaGetCurrentWifiOptions) {
    val context = UTSAndroid.getAppContext()!!
    BlDlnaBridge.getCurrentWifiAsync(
      context,
      { json ->
        val wrapper = JSON.parse(json) as UTSJSONObject
        // These five fields are cast directly from the JSON, so the bridge must always supply them
        // with these types.
        val wifi = DlnaWifiInfo(
          connected = wrapper["connected"] as Boolean,
          ssid = wrapper["ssid"] as String,
          bssid = wrapper["bssid"] as String,
          ipAddress = wrapper["ipAddress"] as String,
          gateway = wrapper["gateway"] as String,
        )
        // The signal and link fields are optional and are set only when the JSON has a non-null
        // value for them.
        wrapper["rssi"]?.let { wifi.rssi = it as Number }
        wrapper["signalStrength"]?.let { wifi.signalStrength = it as Number }
        wrapper["frequencyMHz"]?.let { wifi.frequencyMHz = it as Number }
        wrapper["linkSpeedMbps"]?.let { wifi.linkSpeedMbps = it as Number }
        option.onSuccess?.invoke(wifi)
        runComplete(option.onComplete, wifi)
      },
      { err ->
        val fail = mapError(err)
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun requestWifiPermission(option: DlnaRequestWifiPermissionOptions) {
    val permissions: Array<String> = arrayOf(
      "android.permission.ACCESS_FINE_LOCATION",
      "android.permission.ACCESS_COARSE_LOCATION",
    )
    // If neither location permission is denied, success is reported without showing a system
    // prompt.
    val missing = UTSAndroid.getSystemPermissionDenied(UTSAndroid.getUniActivity()!!, _uA(*permissions))
    if (missing.isEmpty()) {
      option.onSuccess?.invoke(_uO("ok" to true))
      runComplete(option.onComplete, _uO("ok" to true))
      return
    }

    UTSAndroid.requestSystemPermission(
      UTSAndroid.getUniActivity()!!,
      _uA(*permissions),
      { allRight, _ ->
        if (allRight) {
          option.onSuccess?.invoke(_uO("ok" to true))
          runComplete(option.onComplete, _uO("ok" to true))
        } else {
          val fail = createDlnaFail(90010009, "location permission denied")
          option.onFail?.invoke(fail)
          runComplete(option.onComplete, fail)
        }
      },
      { _, _ ->
        val fail = createDlnaFail(90010009, "location permission denied")
        option.onFail?.invoke(fail)
        runComplete(option.onComplete, fail)
      },
    )
  }

  override fun resetLocalNetworkAccess(option: DlnaResetLocalNetworkOptions) {
    // Reports success at once without calling the bridge, so nothing is reset on this platform.
    option.onSuccess?.invoke(_uO("ok" to true))
    runComplete(option.onComplete, _uO("ok" to true))
  }

  override fun setLogEnabled(enabled: Boolean) {
    logEnabled = enabled
    // The flag is copied into the bridge so logging there follows the same switch.
    BlDlnaBridge.isLogEnabled = enabled
  }

  override fun isLogEnabled(): Boolean {
    // Returns the local field, which reflects only the value last passed to setLogEnabled.
    return logEnabled
  }

}
