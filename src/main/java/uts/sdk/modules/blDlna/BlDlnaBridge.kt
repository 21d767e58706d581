/*
 * Finds UPnP/DLNA media renderers on the local network with SSDP multicast searches, fetches each
 * responder's device description over HTTP, and then controls the chosen renderer's AVTransport
 * and RenderingControl services with SOAP POSTs. Discovery runs on its own daemon thread.
 * Description fetches, SOAP calls, status polls and Wi-Fi reads run on a shared four-thread
 * executor, and results reach the caller through callbacks posted to the main looper. Separate
 * generation counters for discovery and for the receiver monitor let a later start or stop make
 * earlier work stale, so that work stops when it next checks its captured generation. Playback,
 * volume and status calls need selectDevice first, and selectDevice only accepts ids that
 * discovery has put into the devices map.
 */
package uts.sdk.modules.bldlna

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

object BlDlnaBridge {
  // The system property bldlna.ssdp.addr points M-SEARCH elsewhere (127.0.0.1 in the example and tests).
  private val SSDP_ADDR: String get() = System.getProperty("bldlna.ssdp.addr") ?: "239.255.255.250"
  /**
   * The standard SSDP port, used as the destination of every M-SEARCH.
   */
  private const val SSDP_PORT = 1900
  /**
   * 512 KiB limit for device description bodies; httpRequest compares it against its estimated
   * byte count while reading.
   */
  private const val MAX_DESC_BODY_BYTES = 512 * 1024

  /**
   * Every callback and both M-SEARCH retry timers run on the main looper through this handler.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Shared by description fetches, SOAP actions, status polls, Wi-Fi reads and delayed M-SEARCH
   * resends, so up to four slow HTTP calls can hold back everything else queued here.
   */
  private val fetchExecutor = Executors.newFixedThreadPool(4)
  /**
   * Limits description fetches to eight at a time; handleSsdpResponse uses tryAcquire, so a
   * response arriving with no permit free is dropped instead of blocking the receive loop.
   */
  private val fetchSemaphore = Semaphore(8)
  private val runningDiscovery = AtomicBoolean(false)
  /**
   * Each startDiscovery and stopDiscovery increments this; workers, fetches and device posts
   * compare their captured value against it and stop when it has moved on.
   */
  private val discoveryGeneration = AtomicInteger(0)
  private val monitorRunning = AtomicBoolean(false)
  /**
   * Incremented by every start and stop of the receiver monitor, so ticks that are already
   * scheduled can tell they belong to an older monitor.
   */
  private val monitorGeneration = AtomicInteger(0)

  /**
   * Keyed by the lowercased LOCATION URL, which also becomes the device id; startDiscovery empties
   * it but keeps the selected device.
   */
  private val devices = ConcurrentHashMap<String, DlnaDeviceRecord>()
  /**
   * Locations that already produced a record; later responses for them are ignored until the next
   * startDiscovery.
   */
  private val seenLocations = ConcurrentHashMap.newKeySet<String>()
  /**
   * Locations whose description fetch is queued or running, so repeated responses during a fetch
   * do not start a second one.
   */
  private val pendingLocations = ConcurrentHashMap.newKeySet<String>()
  /**
   * Each search round sends one datagram per entry, so three in total.
   */
  private val searchTargets = listOf(
    "urn:schemas-upnp-org:device:MediaRenderer:1",
    "upnp:rootdevice",
    "ssdp:all"
  )

  /**
   * Kept so clearDelayedSearchTasks can remove the 1 s and 2 s resends from the main handler.
   */
  private var delayedSearchRunnable1: Runnable? = null
  private var delayedSearchRunnable2: Runnable? = null
  /**
   * Published by the worker once its socket exists; closing it from another thread makes a blocked
   * receive throw, which ends the loop.
   */
  private var discoverySocket: DatagramSocket? = null
  private var discoveryThread: Thread? = null
  private var discoveryWorkerThread: Thread? = null
  /**
   * Held while discovery runs so the Wi-Fi stack delivers multicast; multicastLockHeld guards
   * release against double calls.
   */
  private var multicastLock: WifiManager.MulticastLock? = null
  @Volatile private var multicastLockHeld = false
  /**
   * Most public actions copy this into a local before queueing work; playTransportSync and
   * seekWithUnit read it again when they run.
   */
  @Volatile private var selectedDevice: DlnaDeviceRecord? = null
  /**
   * Latest status snapshot, including the disconnected fallback, written from executor threads.
   */
  @Volatile private var lastReceiverStatusJson: String? = null
  /**
   * When false, log drops every message.
   */
  var isLogEnabled = false

  fun getLastReceiverStatusJson(): String? = lastReceiverStatusJson

  /**
   * Only empties the device map; selection, monitor and any running discovery are left as they
   * are.
   */
  fun initialize() {
    devices.clear()
  }

  /**
   * stopDiscovery already releases the multicast lock, so the final releaseMulticastLock does
   * nothing unless the lock was still held.
   */
  fun destroy() {
    stopDiscovery()
    stopReceiverMonitor()
    devices.clear()
    selectedDevice = null
    lastReceiverStatusJson = null
    releaseMulticastLock()
  }

  /**
   * Resends already handed to the executor still run, but sendSearchPacket returns early once the
   * run's flags no longer match.
   */
  private fun clearDelayedSearchTasks() {
    delayedSearchRunnable1?.let { mainHandler.removeCallbacks(it) }
    delayedSearchRunnable2?.let { mainHandler.removeCallbacks(it) }
    delayedSearchRunnable1 = null
    delayedSearchRunnable2 = null
  }

  /**
   * Produces {"devices":[...]} in the map's iteration order, which need not be the order in which
   * devices were found.
   */
  fun getDevicesJson(): String {
    return JSONObject().put("devices", JSONArray().apply {
      for (device in devices.values) {
        put(deviceToJson(device))
      }
    }).toString()
  }

  /**
   * Returns at once; each renderer found is reported separately through onDevice on the main
   * thread. The receive loop checks the deadline before each receive, and a receive can wait up to
   * 1500 ms, so a 5000 ms timeout can end up to about 6500 ms after start.
   */
  fun startDiscovery(
    context: Context,
    timeoutMs: Long,
    onDevice: StringCallback,
    onError: ErrorCallback
  ) {
    // Incrementing first makes the previous worker, its queued fetches and its pending device
    // posts stale before any shared state changes.
    val generation = discoveryGeneration.incrementAndGet()
    runningDiscovery.set(false)
    clearDelayedSearchTasks()
    try {
      // Closing the old socket makes the old worker's receive throw; because the generation has
      // already changed, that worker breaks out.
      discoverySocket?.close()
    } catch (_: Exception) {
    }
    discoverySocket = null
    // Clearing both sets lets devices found earlier be fetched and reported again in this run.
    seenLocations.clear()
    pendingLocations.clear()
    val selected = selectedDevice
    devices.clear()
    // The selected device is put back so it stays listed during rediscovery; a fresh response for
    // the same location replaces the record.
    if (selected != null) {
      devices[selected.id] = selected
    }
    runningDiscovery.set(true)

    val startedAt = System.currentTimeMillis()
    val responseCount = AtomicInteger(0)
    // Taken on the calling thread; it is released by the worker's finally block only while this
    // run is still current, or else by stopDiscovery.
    acquireMulticastLock(context)

    val worker = Thread {
      var socket: MulticastSocket? = null
      var address: InetAddress? = null

      try {
        // A newer start or a stop between worker.start() and here makes this worker exit before it
        // opens any socket.
        if (generation != discoveryGeneration.get()) {
          return@Thread
        }
        // No port is bound explicitly, so the OS picks one, and M-SEARCH replies come back to it
        // as unicast; the 1500 ms timeout lets the loop recheck the flags and the deadline.
        socket = MulticastSocket().apply {
          reuseAddress = true
          soTimeout = 1500
        }
        address = InetAddress.getByName(SSDP_ADDR)
        try {
          // A failed join is only logged, because replies to this socket's own searches arrive as
          // unicast anyway.
          socket.joinGroup(address)
        } catch (e: Exception) {
          log("join multicast group failed: ${e.message ?: e}")
        }
        discoverySocket = socket
        discoveryThread = Thread.currentThread()
        discoveryWorkerThread = Thread.currentThread()

        // One buffer is reused for every receive; datagrams longer than 8192 bytes are cut to the
        // buffer size.
        val buffer = ByteArray(8192)
        // Builds one M-SEARCH per search target; MX 2 asks responders to spread their replies over
        // up to 2 seconds.
        fun sendSearchPacket() {
          if (!runningDiscovery.get() || generation != discoveryGeneration.get()) {
            return
          }
          try {
            for (st in searchTargets) {
              val payload =
                "M-SEARCH * HTTP/1.1\r\n" +
                  "HOST: $SSDP_ADDR:$SSDP_PORT\r\n" +
                  "MAN: \"ssdp:discover\"\r\n" +
                  "MX: 2\r\n" +
                  "ST: $st\r\n\r\n"
              val bytes = payload.toByteArray(Charsets.UTF_8)
              val packet = DatagramPacket(bytes, bytes.size, InetAddress.getByName(SSDP_ADDR), SSDP_PORT)
              socket.send(packet)
            }
            log("m-search sent")
          } catch (e: Exception) {
            log("m-search send failed: ${e.message ?: e}")
          }
        }

        // Send once now and repeat after 1s and 2s, since UDP multicast may be lost.
        sendSearchPacket()
        // The retries only wait on the main handler; they send from the executor, off the main thread.
        val retry1 = Runnable { fetchExecutor.execute { sendSearchPacket() } }
        val retry2 = Runnable { fetchExecutor.execute { sendSearchPacket() } }
        delayedSearchRunnable1 = retry1
        delayedSearchRunnable2 = retry2
        mainHandler.postDelayed(retry1, 1000)
        mainHandler.postDelayed(retry2, 2000)

        // startedAt was taken before the thread started, so thread startup time also counts
        // against timeoutMs.
        while (
          runningDiscovery.get() &&
          generation == discoveryGeneration.get() &&
          (System.currentTimeMillis() - startedAt) < timeoutMs
        ) {
          try {
            val packet = DatagramPacket(buffer, buffer.size)
            // Blocks until a datagram arrives or 1500 ms pass; the timeout is caught below and the
            // loop simply checks its conditions again.
            socket.receive(packet)
            if (!runningDiscovery.get() || generation != discoveryGeneration.get()) {
              break
            }
            // Decodes only packet.length bytes, because the shared buffer may still hold bytes
            // from a longer earlier datagram.
            val message = String(packet.data, 0, packet.length, Charsets.UTF_8)
            responseCount.incrementAndGet()
            try {
              // Returns quickly, because the HTTP fetch of the description is queued on the
              // executor.
              handleSsdpResponse(message, generation, onDevice, onError)
            } catch (_: SocketTimeoutException) {
            } catch (e: Exception) {
              if (!runningDiscovery.get() || generation != discoveryGeneration.get() || socket.isClosed) {
                break
              }
              log("receive ignored: ${e.message ?: e}")
            }
          } catch (_: SocketTimeoutException) {
          } catch (e: Exception) {
            // After the socket is closed, receive throws; a changed generation or a closed socket
            // ends the loop, while any other error is logged and receiving continues.
            if (!runningDiscovery.get() || generation != discoveryGeneration.get() || socket.isClosed) {
              break
            }
            log("receive ignored: ${e.message ?: e}")
          }
        }
      } catch (e: Exception) {
        log("discovery worker ended: ${e.message ?: e}")
      } finally {
        // A stale worker leaves the retries and thread references of a newer run in place.
        if (generation == discoveryGeneration.get()) {
          clearDelayedSearchTasks()
        }
        try {
          if (socket != null && address != null) {
            try {
              // Errors are ignored here, because the join may have failed earlier.
              socket.leaveGroup(address)
            } catch (_: Exception) {
            }
          }
          socket?.close()
        } catch (_: Exception) {
        }
        // Identity checks keep a stale worker from clearing the socket or thread references a
        // newer run has already set.
        if (discoverySocket === socket) {
          discoverySocket = null
        }
        if (discoveryWorkerThread === Thread.currentThread()) {
          discoveryThread = null
          discoveryWorkerThread = null
        }
        // Only the current run resets the flag and the lock; otherwise a stale worker would
        // release the lock a newer run depends on.
        if (generation == discoveryGeneration.get()) {
          runningDiscovery.set(false)
          releaseMulticastLock()
        }
        log("discovery done gen=$generation responses=${responseCount.get()} devices=${devices.size}")
      }
    }
    worker.isDaemon = true
    worker.name = "bl-dlna-discovery"
    // Set before start so stopDiscovery can reach the thread even before its body has run.
    discoveryWorkerThread = worker
    worker.start()
  }

  /**
   * Incrementing the generation makes every worker, queued fetch and device post of the current
   * run stale; the device list and the selection are kept.
   */
  fun stopDiscovery() {
    discoveryGeneration.incrementAndGet()
    runningDiscovery.set(false)
    clearDelayedSearchTasks()
    try {
      discoverySocket?.close()
    } catch (_: Exception) {
    }
    discoverySocket = null
    discoveryThread = null
    discoveryWorkerThread?.interrupt()
    discoveryWorkerThread = null
    releaseMulticastLock()
  }

  /**
   * Unlike the other calls, failure here throws synchronously to the caller instead of posting an
   * error; only ids currently in devices are accepted.
   */
  fun selectDevice(deviceId: String): String {
    val device = devices[deviceId] ?: throw IllegalArgumentException("device not found")
    selectedDevice = device
    return deviceToJson(device).toString()
  }

  /**
   * Sends SetAVTransportURI, then an optional seek, then Play; the URI has to be set first because
   * renderers seek and play within the current track.
   */
  fun playAsync(
    url: String,
    title: String,
    mimeType: String,
    startPositionSec: Double,
    onSuccess: SuccessCallback,
    onError: ErrorCallback
  ) {
    val device = selectedDevice
    if (device == null) {
      postError(onError, "device not selected")
      return
    }
    // These checks run on the calling thread, but their errors are still delivered later through
    // the main handler.
    if (device.avTransportControlURL.isEmpty()) {
      postError(onError, "AVTransport service unavailable")
      return
    }

    fetchExecutor.execute {
      try {
        val metadata = buildMetadata(url, title, mimeType)
        val body =
          "<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
            "<InstanceID>0</InstanceID>" +
            "<CurrentURI>${escapeXml(url)}</CurrentURI>" +
            "<CurrentURIMetaData>$metadata</CurrentURIMetaData>" +
            "</u:SetAVTransportURI>"
        // soap throws on any non-2xx status, so a rejected URI skips the seek and Play and is
        // reported through onError.
        soap(device.avTransportControlURL, "urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI", body)

        // Negative or zero starts skip the seek entirely; for example 90.5 becomes the target
        // 00:01:30.500.
        val safeStartPositionSec = startPositionSec.coerceAtLeast(0.0)
        if (safeStartPositionSec > 0) {
          try {
            // REL_TIME is tried first and ABS_TIME second; if both fail, the failure is only
            // logged and playback still starts wherever the renderer begins.
            seekWithUnit("REL_TIME", secondsToDlnaTime(safeStartPositionSec))
          } catch (e1: Exception) {
            try {
              seekWithUnit("ABS_TIME", secondsToDlnaTime(safeStartPositionSec))
            } catch (e2: Exception) {
              log("pre-play seek failed: ${e1.message ?: e1}")
            }
          }
        }

        playTransportSync()
        postSuccess(onSuccess)
      } catch (e: Exception) {
        postError(onError, e.message ?: "play failed")
      }
    }
  }

  /**
   * Sends the same Play request as playTransportSync, but queued and with callbacks.
   */
  fun resumeAsync(onSuccess: SuccessCallback, onError: ErrorCallback) {
    avTransportAction("Play", "<Speed>1</Speed>", onSuccess, onError)
  }

  fun pauseAsync(onSuccess: SuccessCallback, onError: ErrorCallback) {
    avTransportAction("Pause", "", onSuccess, onError)
  }

  fun stopAsync(onSuccess: SuccessCallback, onError: ErrorCallback) {
    avTransportAction("Stop", "", onSuccess, onError)
  }

  /**
   * Checks no selection up front; without a device, seekWithUnit throws inside the task and the
   * error is reported. The ABS_TIME failure's message is preferred over the REL_TIME one.
   */
  fun seekAsync(positionSec: Double, onSuccess: SuccessCallback, onError: ErrorCallback) {
    val target = secondsToDlnaTime(positionSec)
    fetchExecutor.execute {
      try {
        seekWithUnit("REL_TIME", target)
        postSuccess(onSuccess)
      } catch (e1: Exception) {
        try {
          seekWithUnit("ABS_TIME", target)
          postSuccess(onSuccess)
        } catch (e2: Exception) {
          postError(onError, e2.message ?: e1.message ?: "seek failed")
        }
      }
    }
  }

  /**
   * The volume is inserted as given, without clamping; the renderer applies its own range.
   */
  fun setVolumeAsync(volume: Int, onSuccess: SuccessCallback, onError: ErrorCallback) {
    val device = selectedDevice
    if (device == null) {
      postError(onError, "device not selected")
      return
    }
    if (device.renderingControlURL.isEmpty()) {
      postError(onError, "RenderingControl service unavailable")
      return
    }

    fetchExecutor.execute {
      try {
        val body =
          "<u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">" +
            "<InstanceID>0</InstanceID>" +
            "<Channel>Master</Channel>" +
            "<DesiredVolume>$volume</DesiredVolume>" +
            "</u:SetVolume>"
        soap(device.renderingControlURL, "urn:schemas-upnp-org:service:RenderingControl:1#SetVolume", body)
        postSuccess(onSuccess)
      } catch (e: Exception) {
        postError(onError, e.message ?: "set volume failed")
      }
    }
  }

  /**
   * The flag is sent as 1 or 0 in DesiredMute.
   */
  fun setMuteAsync(muted: Boolean, onSuccess: SuccessCallback, onError: ErrorCallback) {
    val device = selectedDevice
    if (device == null) {
      postError(onError, "device not selected")
      return
    }
    if (device.renderingControlURL.isEmpty()) {
      postError(onError, "RenderingControl service unavailable")
      return
    }

    fetchExecutor.execute {
      try {
        val body =
          "<u:SetMute xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">" +
            "<InstanceID>0</InstanceID>" +
            "<Channel>Master</Channel>" +
            "<DesiredMute>${if (muted) 1 else 0}</DesiredMute>" +
            "</u:SetMute>"
        soap(device.renderingControlURL, "urn:schemas-upnp-org:service:RenderingControl:1#SetMute", body)
        postSuccess(onSuccess)
      } catch (e: Exception) {
        postError(onError, e.message ?: "set mute failed")
      }
    }
  }

  /**
   * Each tick schedules the next only after its query has answered, so polls never overlap; tick
   * takes its settings as parameters, so the closures keep the values from this call.
   */
  fun startReceiverMonitor(
    intervalMs: Long,
    idleIntervalMs: Long,
    includeVolume: Boolean,
    onStatus: StringCallback,
    onError: ErrorCallback
  ) {
    fun tick(
      generation: Int,
      includeVolume: Boolean,
      intervalMs: Long,
      idleIntervalMs: Long,
      onStatus: StringCallback,
      onError: ErrorCallback
    ) {
      // Once stop or a newer start has changed the generation, a pending tick returns here and the
      // chain ends.
      if (!monitorRunning.get() || generation != monitorGeneration.get()) {
        return
      }

      queryReceiverStatusAsync(
        includeVolume,
        { statusJson ->
          lastReceiverStatusJson = statusJson
          // Stored on the executor thread before the callback is posted to the main thread.
          mainHandler.post { onStatus.invoke(statusJson) }
          // Poll less often while the receiver is idle.
          val nextDelay =
            if (
              statusJson.contains("\"transportState\":\"STOPPED\"") ||
              statusJson.contains("\"transportState\":\"NO_MEDIA_PRESENT\"")
            ) {
              idleIntervalMs
            } else {
              intervalMs
            }
          // Delays are floored at 500 ms; for example, an interval of 0 polls every 500 ms.
          mainHandler.postDelayed({ tick(generation, includeVolume, intervalMs, idleIntervalMs, onStatus, onError) }, maxOf(nextDelay, 500))
        },
        { message ->
          mainHandler.post { onError.invoke(message) }
          // This path runs only when no device is selected, because query failures come back as a
          // disconnected snapshot through the success path; retries wait at least 1000 ms.
          mainHandler.postDelayed(
            { tick(generation, includeVolume, intervalMs, idleIntervalMs, onStatus, onError) },
            maxOf(idleIntervalMs, 1000)
          )
        }
      )
    }

    // Stopping first makes ticks from any earlier monitor stale before the new generation is
    // taken.
    stopReceiverMonitor()
    monitorRunning.set(true)
    val generation = monitorGeneration.incrementAndGet()
    mainHandler.post {
      tick(generation, includeVolume, intervalMs, idleIntervalMs, onStatus, onError)
    }
  }

  /**
   * A query already running on the executor still posts its one result after this; only the tick
   * after it is dropped.
   */
  fun stopReceiverMonitor() {
    monitorRunning.set(false)
    monitorGeneration.incrementAndGet()
  }

  /**
   * Runs the transport, position and, if asked for, volume queries one after another; any
   * exception turns into a connected=false snapshot passed to onSuccess rather than onError.
   */
  fun queryReceiverStatusAsync(includeVolume: Boolean, onSuccess: StringCallback, onError: ErrorCallback) {
    val device = selectedDevice
    if (device == null) {
      postError(onError, "device not selected")
      return
    }

    fetchExecutor.execute {
      try {
        val transportState = queryTransportInfo(device)
        val positionInfo = queryPositionInfo(device)
        val positionSec = positionInfo.first
        val durationSec = positionInfo.second
        // Null values make JSONObject.put remove the key, so missing position, duration, volume or
        // mute fields are left out of the JSON.
        val volumePair = if (includeVolume && device.renderingControlURL.isNotEmpty()) {
          queryVolume(device)
        } else {
          Pair(null, null)
        }
        // Counts as ended when STOPPED within 1.5 s of a positive duration: with duration 300, a
        // position of 298.6 is ended and 298.4 is not.
        val ended = transportState == "STOPPED" &&
          positionSec != null &&
          durationSec != null &&
          durationSec > 0 &&
          positionSec >= durationSec - 1.5

        postString(
          onSuccess,
          JSONObject()
            .put("deviceId", device.id)
            .put("connected", true)
            .put("mode", "poll")
            .put("transportState", transportState)
            .put("positionSec", positionSec)
            .put("durationSec", durationSec)
            .put("volume", volumePair.first)
            .put("muted", volumePair.second)
            .put("ended", ended)
            .put("updatedAt", System.currentTimeMillis())
            .toString()
        )
      } catch (e: Exception) {
        // The disconnected snapshot replaces the last status, so getLastReceiverStatusJson
        // reflects the failure too.
        val disconnectedJson = JSONObject()
          .put("deviceId", device.id)
          .put("connected", false)
          .put("mode", "poll")
          .put("transportState", "UNKNOWN")
          .put("updatedAt", System.currentTimeMillis())
        lastReceiverStatusJson = disconnectedJson.toString()
        postString(onSuccess, disconnectedJson.toString())
      }
    }
  }

  /**
   * Asks for location permission only when the SSID cannot be read; with a readable SSID it
   * succeeds without permission.
   */
  fun getCurrentWifiAsync(context: Context, onSuccess: StringCallback, onError: ErrorCallback) {
    fetchExecutor.execute {
      try {
        if (!isWifiConnected(context)) {
          postError(onError, "wifi not connected")
          return@execute
        }

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo = wifiManager.connectionInfo
        // The platform reports SSIDs wrapped in quotes and returns "<unknown ssid>" when it
        // withholds the name, hence the trim and the check below.
        val ssid = wifiInfo?.ssid?.trim('"').orEmpty()
        if (ssid.isEmpty() || ssid == "<unknown ssid>") {
          if (!hasLocationPermission(context)) {
            postError(onError, "location permission required to read wifi ssid")
            return@execute
          }
        }

        val ipAndGateway = readWifiIpAndGateway(connectivityManager, wifiManager)
        // Five levels give a value from 0 to 4; missing info is treated as -100 dBm, which maps to
        // the lowest level.
        val signalStrength = WifiManager.calculateSignalLevel(wifiInfo?.rssi ?: -100, 5)

        postString(
          onSuccess,
          JSONObject()
            .put("connected", true)
            .put("ssid", ssid)
            .put("bssid", wifiInfo?.bssid.orEmpty())
            .put("ipAddress", ipAndGateway.first)
            .put("gateway", ipAndGateway.second)
            .put("rssi", wifiInfo?.rssi)
            .put("signalStrength", signalStrength)
            .put("frequencyMHz", wifiInfo?.frequency)
            .put("linkSpeedMbps", wifiInfo?.linkSpeed)
            .toString()
        )
      } catch (e: Exception) {
        postError(onError, e.message ?: "wifi read failed")
      }
    }
  }

  /**
   * Only reports whether permission is already granted; it does not ask the user.
   */
  fun requestWifiPermissionAsync(context: Context, onSuccess: SuccessCallback, onError: ErrorCallback) {
    if (hasLocationPermission(context)) {
      postSuccess(onSuccess)
      return
    }
    postError(onError, "location permission not granted")
  }

  /**
   * Either fine or coarse location permission is enough.
   */
  fun hasLocationPermission(context: Context): Boolean {
    return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
      android.content.pm.PackageManager.PERMISSION_GRANTED ||
      context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
      android.content.pm.PackageManager.PERMISSION_GRANTED
  }

  /**
   * The action name is used both as the element name in the body and as the fragment of the
   * SOAPAction header.
   */
  private fun avTransportAction(
    action: String,
    innerBody: String,
    onSuccess: SuccessCallback,
    onError: ErrorCallback
  ) {
    val device = selectedDevice
    if (device == null) {
      postError(onError, "device not selected")
      return
    }
    if (device.avTransportControlURL.isEmpty()) {
      postError(onError, "AVTransport service unavailable")
      return
    }

    fetchExecutor.execute {
      try {
        val body =
          "<u:$action xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>$innerBody</u:$action>"
        soap(device.avTransportControlURL, "urn:schemas-upnp-org:service:AVTransport:1#$action", body)
        postSuccess(onSuccess)
      } catch (e: Exception) {
        postError(onError, e.message ?: "$action failed")
      }
    }
  }

  /**
   * Runs on the calling executor thread and throws if the selection has been cleared in the
   * meantime.
   */
  private fun playTransportSync() {
    val device = selectedDevice ?: error("device not selected")
    soap(
      device.avTransportControlURL,
      "urn:schemas-upnp-org:service:AVTransport:1#Play",
      "<u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Play>"
    )
  }

  /**
   * Unit and Target are inserted without escaping; callers pass fixed unit names and the output of
   * secondsToDlnaTime.
   */
  private fun seekWithUnit(unit: String, target: String) {
    val device = selectedDevice ?: error("device not selected")
    val body =
      "<u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
        "<InstanceID>0</InstanceID>" +
        "<Unit>$unit</Unit>" +
        "<Target>$target</Target>" +
        "</u:Seek>"
    soap(device.avTransportControlURL, "urn:schemas-upnp-org:service:AVTransport:1#Seek", body)
  }

  /**
   * Filters responses by type, removes duplicates by location, and queues at most one description
   * fetch per location.
   */
  private fun handleSsdpResponse(
    message: String,
    generation: Int,
    onDevice: StringCallback,
    onError: ErrorCallback
  ) {
    if (!runningDiscovery.get() || generation != discoveryGeneration.get()) {
      return
    }
    val headers = parseSsdpHeaders(message)
    // Header keys are already lowercased by parseSsdpHeaders, so "LOCATION" and "Location" both
    // match.
    val location = headers["location"]?.trim().orEmpty()
    if (location.isEmpty()) {
      return
    }

    // ST comes from search responses and NT from NOTIFY messages; a message with neither passes
    // the type filter below.
    val st = headers["st"].orEmpty().ifEmpty { headers["nt"].orEmpty() }
    // A type such as urn:schemas-upnp-org:service:ContentDirectory:1 is dropped, while
    // MediaRenderer, AVTransport, root-device and ssdp:all types pass.
    if (st.isNotEmpty() && !st.contains("MediaRenderer", ignoreCase = true) &&
      !st.contains("AVTransport", ignoreCase = true) &&
      !st.equals("upnp:rootdevice", ignoreCase = true) &&
      !st.equals("ssdp:all", ignoreCase = true)
    ) {
      return
    }

    val locationKey = location.lowercase(Locale.ROOT)
    if (seenLocations.contains(locationKey)) {
      return
    }
    // add returns false when another response for the same location has a fetch pending.
    if (!pendingLocations.add(locationKey)) {
      return
    }
    val usn = headers["usn"].orEmpty().ifEmpty { location }
    // Without a free permit the pending mark is removed, so a later response for the same location
    // can try again.
    if (!fetchSemaphore.tryAcquire()) {
      pendingLocations.remove(locationKey)
      return
    }

    fetchExecutor.execute {
      try {
        // The run may have ended while this task waited in the executor queue.
        if (!runningDiscovery.get() || generation != discoveryGeneration.get()) {
          return@execute
        }
        val xml = httpGet(location, MAX_DESC_BODY_BYTES)
        val description = parseDeviceDescription(xml, location)
        // Devices offering neither control service are skipped without being marked seen, so each
        // later response fetches the description again.
        if (description.avTransportControlURL.isEmpty() && description.renderingControlURL.isEmpty()) {
          return@execute
        }
        // Checked again because the fetch can take up to 8 s to connect plus 8 s between reads.
        if (!runningDiscovery.get() || generation != discoveryGeneration.get()) {
          return@execute
        }
        val record = DlnaDeviceRecord(
          id = locationKey,
          usn = usn,
          st = st,
          location = location,
          friendlyName = description.friendlyName,
          manufacturer = description.manufacturer,
          modelName = description.modelName,
          avTransportControlURL = description.avTransportControlURL,
          renderingControlURL = description.renderingControlURL
        )
        devices[locationKey] = record
        seenLocations.add(locationKey)
        log("device found ${description.friendlyName} @ $location")
        // The generation-checked post drops the report if a newer run has started before the main
        // thread gets to it.
        postString(generation, onDevice, deviceToJson(record).toString())
      } catch (_: Exception) {
      } finally {
        // Runs on every path, including the early returns, so permits and pending marks are never
        // lost.
        pendingLocations.remove(locationKey)
        fetchSemaphore.release()
      }
    }
  }

  /**
   * Any state outside the five known values, including an empty tag, becomes UNKNOWN.
   */
  private fun queryTransportInfo(device: DlnaDeviceRecord): String {
    if (device.avTransportControlURL.isEmpty()) {
      return "UNKNOWN"
    }
    val body =
      "<u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetTransportInfo>"
    val response = soapWithBody(device.avTransportControlURL, "urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo", body)
    return normalizeTransportState(firstXmlTag(response, "CurrentTransportState"))
  }

  /**
   * Values such as NOT_IMPLEMENTED or an empty tag give null through parseDlnaTime.
   */
  private fun queryPositionInfo(device: DlnaDeviceRecord): Pair<Double?, Double?> {
    if (device.avTransportControlURL.isEmpty()) {
      return Pair(null, null)
    }
    val body =
      "<u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetPositionInfo>"
    val response = soapWithBody(device.avTransportControlURL, "urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo", body)
    val positionSec = parseDlnaTime(firstXmlTag(response, "RelTime"))
    val durationSec = parseDlnaTime(firstXmlTag(response, "TrackDuration"))
    return Pair(positionSec, durationSec)
  }

  /**
   * Needs two SOAP calls; volume is null when unparseable, and muted is false unless the reply
   * says 1 or true.
   */
  private fun queryVolume(device: DlnaDeviceRecord): Pair<Int?, Boolean?> {
    val volumeBody =
      "<u:GetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetVolume>"
    val volumeResponse = soapWithBody(
      device.renderingControlURL,
      "urn:schemas-upnp-org:service:RenderingControl:1#GetVolume",
      volumeBody
    )
    val volume = firstXmlTag(volumeResponse, "CurrentVolume").toIntOrNull()

    val muteBody =
      "<u:GetMute xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetMute>"
    val muteResponse = soapWithBody(
      device.renderingControlURL,
      "urn:schemas-upnp-org:service:RenderingControl:1#GetMute",
      muteBody
    )
    val muteText = firstXmlTag(muteResponse, "CurrentMute")
    val muted = muteText == "1" || muteText.equals("true", ignoreCase = true)
    return Pair(volume, muted)
  }

  /**
   * Used for actions whose reply body is not needed.
   */
  private fun soap(url: String, action: String, body: String): String {
    return soapWithBody(url, action, body)
  }

  /**
   * The SOAPAction header value is sent in double quotes.
   */
  private fun soapWithBody(url: String, action: String, body: String): String {
    val envelope = buildSoapEnvelope(body)
    val response = httpRequest(
      url,
      "POST",
      mapOf(
        "Content-Type" to "text/xml; charset=utf-8",
        "SOAPAction" to "\"$action\""
      ),
      envelope
    )
    // The exception message includes the error body, so SOAP fault text reaches the error
    // callbacks.
    if (response.code !in 200..299) {
      throw IllegalStateException("SOAP HTTP ${response.code}: ${response.body}")
    }
    return response.body
  }

  /**
   * With the default limit, the body size is not capped.
   */
  private fun httpGet(url: String, maxBodyBytes: Int = Int.MAX_VALUE): String {
    val response = httpRequest(url, "GET", emptyMap(), null, maxBodyBytes)
    if (response.code !in 200..299) {
      throw IllegalStateException("HTTP ${response.code}: ${response.body}")
    }
    return response.body
  }

  /**
   * Returns the status code and the body for any status, with 8 s connect and read timeouts.
   */
  private fun httpRequest(
    url: String,
    method: String,
    headers: Map<String, String>,
    body: String?,
    maxBodyBytes: Int = Int.MAX_VALUE
  ): HttpResponse {
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
      requestMethod = method
      connectTimeout = 8000
      readTimeout = 8000
      doInput = true
      headers.forEach { (key, value) ->
        setRequestProperty(key, value)
      }
    }

    if (method == "POST" && body != null) {
      connection.doOutput = true
      OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
        writer.write(body)
      }
    }

    val code = connection.responseCode
    // For non-2xx responses the body comes from errorStream, which can be null; the body is then
    // empty.
    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
    val text = stream?.let {
      BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { reader ->
        val sb = StringBuilder()
        val buf = CharArray(4096)
        var total = 0
        while (true) {
          val read = reader.read(buf)
          if (read < 0) {
            break
          }
          // Each char is counted as two bytes, so a 524288 limit allows at most 262144 chars
          // before reading stops with an exception.
          total += read * 2
          if (total > maxBodyBytes) {
            throw IllegalStateException("HTTP body too large")
          }
          sb.append(buf, 0, read)
        }
        sb.toString()
      }
    }.orEmpty()
    connection.disconnect()
    return HttpResponse(code, text)
  }

  /**
   * Field names match DlnaDeviceRecord's properties one to one.
   */
  private fun deviceToJson(device: DlnaDeviceRecord): JSONObject {
    return JSONObject()
      .put("id", device.id)
      .put("usn", device.usn)
      .put("st", device.st)
      .put("location", device.location)
      .put("friendlyName", device.friendlyName)
      .put("manufacturer", device.manufacturer)
      .put("modelName", device.modelName)
      .put("avTransportControlURL", device.avTransportControlURL)
      .put("renderingControlURL", device.renderingControlURL)
  }

  /**
   * Any earlier lock is released first; because the lock is not reference-counted, a single
   * release frees it. If acquiring throws, discovery still runs, only without the lock.
   */
  private fun acquireMulticastLock(context: Context) {
    try {
      releaseMulticastLock()
      val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
      multicastLock = wm.createMulticastLock("bl-dlna").apply {
        setReferenceCounted(false)
        acquire()
      }
      multicastLockHeld = true
    } catch (_: Exception) {
      multicastLockHeld = false
      multicastLock = null
    }
  }

  private fun releaseMulticastLock() {
    if (!multicastLockHeld) {
      return
    }
    try {
      multicastLock?.release()
    } catch (_: Exception) {
    }
    multicastLock = null
    multicastLockHeld = false
  }

  /**
   * Prefers the active network's first IPv4 address and IPv4 default-route gateway; the DHCP
   * values are used only when neither of those was found.
   */
  private fun readWifiIpAndGateway(
    connectivityManager: ConnectivityManager,
    wifiManager: WifiManager
  ): Pair<String, String> {
    val activeNetwork = connectivityManager.activeNetwork
    val linkProperties = connectivityManager.getLinkProperties(activeNetwork)
    if (linkProperties != null) {
      val ipAddress = linkProperties.linkAddresses
        .firstOrNull { it.address is Inet4Address }
        ?.address
        ?.hostAddress

      val gateway = linkProperties.routes
        .firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
        ?.gateway
        ?.hostAddress
      if (!ipAddress.isNullOrEmpty() || !gateway.isNullOrEmpty()) {
        return Pair(ipAddress.orEmpty(), gateway.orEmpty())
      }
    }

    // Fall back to the legacy DHCP info.
    val dhcpInfo = wifiManager.dhcpInfo
    return Pair(
      intToIp(dhcpInfo?.ipAddress ?: 0),
      intToIp(dhcpInfo?.gateway ?: 0)
    )
  }

  /**
   * Only the active network is checked, so Wi-Fi that is connected but not active counts as not
   * connected.
   */
  private fun isWifiConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return false
    val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
  }

  /**
   * Exceptions thrown by caller callbacks are logged and swallowed, so they cannot break the main
   * looper.
   */
  private fun postSuccess(cb: SuccessCallback) {
    mainHandler.post {
      try {
        cb.invoke()
      } catch (e: Exception) {
        log("success callback error: ${e.message ?: e}")
      }
    }
  }

  private fun postString(cb: StringCallback, value: String) {
    mainHandler.post {
      try {
        cb.invoke(value)
      } catch (e: Exception) {
        log("string callback error: ${e.message ?: e}")
      }
    }
  }

  /**
   * Used for discovery device reports so that results from a replaced run are not delivered.
   */
  private fun postString(generation: Int, cb: StringCallback, value: String) {
    mainHandler.post {
      if (generation != discoveryGeneration.get()) {
        return@post
      }
      try {
        cb.invoke(value)
      } catch (e: Exception) {
        log("string callback error: ${e.message ?: e}")
      }
    }
  }

  private fun postError(cb: ErrorCallback, msg: String) {
    mainHandler.post {
      try {
        cb.invoke(msg)
      } catch (e: Exception) {
        log("error callback error: ${e.message ?: e}")
      }
    }
  }

  private fun postError(generation: Int, cb: ErrorCallback, msg: String) {
    mainHandler.post {
      if (generation != discoveryGeneration.get()) {
        return@post
      }
      try {
        cb.invoke(msg)
      } catch (e: Exception) {
        log("error callback error: ${e.message ?: e}")
      }
    }
  }

  private fun log(message: String) {
    if (isLogEnabled) {
      Log.d("bl-dlna", message)
    }
  }

  /**
   * & is replaced first so the entities added afterwards are not escaped again; "a<b&c" becomes
   * "a&lt;b&amp;c".
   */
  private fun escapeXml(value: String): String {
    return value
      .replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
      .replace("'", "&apos;")
  }

  /**
   * 9 and 3 are the lengths of the CDATA opening and closing markers.
   */
  private fun stripCdata(value: String): String {
    var result = value.trim()
    if (result.startsWith("<![CDATA[") && result.endsWith("]]>")) {
      result = result.substring(9, result.length - 3)
    }
    return result.trim()
  }

  /**
   * Matches the first element with this name, with any namespace prefix and ignoring case, and
   * returns its inner text, or "" when there is none; tagName is placed into the regex as it is.
   */
  private fun firstXmlTag(xml: String, tagName: String): String {
    val pattern = Regex(
      "<(?:[A-Za-z0-9_]+:)?$tagName[^>]*>([\\s\\S]*?)</(?:[A-Za-z0-9_]+:)?$tagName>",
      RegexOption.IGNORE_CASE
    )
    val match = pattern.find(xml) ?: return ""
    return stripCdata(match.groupValues[1])
  }

  private fun parseSsdpHeaders(message: String): Map<String, String> {
    val headers = linkedMapOf<String, String>()
    message.split("\r\n", "\n").forEach { line ->
      val idx = line.indexOf(':')
      if (idx > 0) {
        val key = line.substring(0, idx).trim().lowercase(Locale.ROOT)
        val value = line.substring(idx + 1).trim()
        if (key.isNotEmpty() && value.isNotEmpty()) {
          headers[key] = value
        }
      }
    }
    return headers
  }

  private fun absolutizeUrl(base: String, value: String): String {
    val trimmed = value.trim()
    if (trimmed.isEmpty()) {
      return ""
    }
    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
      return trimmed
    }

    val originMatch = Regex("^(https?://[^/]+)(/.*)?$", RegexOption.IGNORE_CASE).find(base) ?: return trimmed
    val origin = originMatch.groupValues[1]
    if (trimmed.startsWith("/")) {
      return origin + trimmed
    }
    // For a base with no path the group is empty, lastIndexOf gives -1, and the directory becomes
    // "/".
    val path = originMatch.groupValues.getOrNull(2) ?: "/"
    val dir = path.lastIndexOf('/').let { if (it >= 0) path.substring(0, it + 1) else "/" }
    return origin + dir + trimmed
  }

  private data class DeviceDescription(
    val friendlyName: String,
    val manufacturer: String,
    val modelName: String,
    val avTransportControlURL: String,
    val renderingControlURL: String
  )

  private data class HttpResponse(
    val code: Int,
    val body: String
  )

  /**
   * Scans every service block; if several match the same kind, the last one wins, and the friendly
   * name falls back to the description URL.
   */
  private fun parseDeviceDescription(xml: String, base: String): DeviceDescription {
    val friendlyName = firstXmlTag(xml, "friendlyName").ifEmpty { firstXmlTag(xml, "friendlyname") }
    val manufacturer = firstXmlTag(xml, "manufacturer")
    val modelName = firstXmlTag(xml, "modelName").ifEmpty { firstXmlTag(xml, "modelname") }

    var avTransport = ""
    var renderingControl = ""
    val serviceRegex = Regex("<service\\b[^>]*>([\\s\\S]*?)</service>", RegexOption.IGNORE_CASE)
    for (serviceMatch in serviceRegex.findAll(xml)) {
      val serviceXml = serviceMatch.groupValues[1]
      val serviceType = firstXmlTag(serviceXml, "serviceType")
      val controlUrl = firstXmlTag(serviceXml, "controlURL")
      // This substring test is case-sensitive, unlike the tag lookups.
      if (serviceType.contains("AVTransport") && controlUrl.isNotEmpty()) {
        avTransport = absolutizeUrl(base, controlUrl)
      } else if (serviceType.contains("RenderingControl") && controlUrl.isNotEmpty()) {
        renderingControl = absolutizeUrl(base, controlUrl)
      }
    }

    return DeviceDescription(
      friendlyName = friendlyName.ifEmpty { base },
      manufacturer = manufacturer,
      modelName = modelName,
      avTransportControlURL = avTransport,
      renderingControlURL = renderingControl
    )
  }

  /**
   * Matching is exact and case-sensitive.
   */
  private fun normalizeTransportState(value: String): String {
    return when (value) {
      "PLAYING", "PAUSED_PLAYBACK", "STOPPED", "TRANSITIONING", "NO_MEDIA_PRESENT" -> value
      else -> "UNKNOWN"
    }
  }

  /**
   * 3725.25 becomes 3725250 ms and then 01:02:05.250; whole seconds leave out the fraction, and
   * hours are not wrapped, so 100 hours gives 100:00:00.
   */
  private fun secondsToDlnaTime(value: Double): String {
    val totalMillis = (value.coerceAtLeast(0.0) * 1000).roundToInt()
    val totalSeconds = totalMillis / 1000
    val millis = totalMillis % 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    val base = "${hours.toString().padStart(2, '0')}:${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
    if (millis <= 0) {
      return base
    }
    return base + "." + millis.toString().padStart(3, '0')
  }

  private fun parseDlnaTime(value: String): Double? {
    // Finds the first H:MM:SS match anywhere in the text; "1:02:03.5" gives 3723.5, and the
    // fraction digits are read as a decimal fraction.
    val match = Regex("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?").find(value.trim()) ?: return null
    val hours = match.groupValues[1].toInt()
    val minutes = match.groupValues[2].toInt()
    val seconds = match.groupValues[3].toInt()
    val fractionText = match.groupValues.getOrNull(4)
    val fraction = fractionText?.let { ("0.$it").toDouble() } ?: 0.0
    return hours * 3600.0 + minutes * 60.0 + seconds + fraction
  }

  /**
   * The body is inserted as it is, so callers must already have escaped any values in it.
   */
  private fun buildSoapEnvelope(body: String): String {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
      "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
      "<s:Body>$body</s:Body></s:Envelope>"
  }

  /**
   * The upnp:class is chosen from the MIME prefix, and any other type is declared as a video item.
   */
  private fun buildMetadata(url: String, title: String, mimeType: String): String {
    val upnpClass = when {
      mimeType.startsWith("audio/") -> "object.item.audioItem.musicTrack"
      mimeType.startsWith("video/") -> "object.item.videoItem"
      mimeType.startsWith("image/") -> "object.item.imageItem.photo"
      else -> "object.item.videoItem"
    }
    // DIDL-Lite is embedded already escaped inside CurrentURIMetaData, so its values are escaped
    // twice: once for DIDL-Lite and once for the SOAP envelope.
    val safeTitle = escapeXml(escapeXml(title.ifEmpty { url }))
    val safeUrl = escapeXml(escapeXml(url))
    return "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
      "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
      "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"&gt;" +
      "&lt;item id=\"0\" parentID=\"-1\" restricted=\"1\"&gt;" +
      "&lt;dc:title&gt;$safeTitle&lt;/dc:title&gt;" +
      "&lt;upnp:class&gt;$upnpClass&lt;/upnp:class&gt;" +
      "&lt;res protocolInfo=\"http-get:*:${escapeXml(escapeXml(mimeType))}:*\"&gt;$safeUrl&lt;/res&gt;" +
      "&lt;/item&gt;&lt;/DIDL-Lite&gt;"
  }

  /**
   * Takes the lowest byte first: 0x0100A8C0 gives 192.168.0.1. Zero is treated as missing and
   * gives "".
   */
  private fun intToIp(value: Int): String {
    if (value == 0) {
      return ""
    }
    return "${value and 0xFF}.${value shr 8 and 0xFF}.${value shr 16 and 0xFF}.${value shr 24 and 0xFF}"
  }
}
