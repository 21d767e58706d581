/*
 * Drives both modules end to end under Robolectric and prints every callback they fire, so the
 * output is the result. Each module is reached the same way the host reaches it: by calling its
 * create function, then looking up the registered id through Host.instance. The heard set links
 * callbacks to waits. say adds a label to it when its callback fires, and Host.waitFor spins the
 * main looper until a wanted label appears. The order in run matters: permissions, Wi-Fi and the
 * activity come first; DLNA runs while RendererStandIn is open; the microphone tone is installed
 * before any Skegn recording starts.
 */
package example

import android.Manifest
import android.app.Application
import dlna.renderer.RendererStandIn
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.Host
import uts.sdk.modules.blDlna.*
import uts.sdk.modules.stkouyuSkegn.*

/**
 * The host runtime's part, and no more: under Robolectric, which stands for the Android device, it
 * calls each module's entry and then the registered proxy's ByJs methods, printing what every
 * callback receives. Run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    // Labels of callbacks that have fired at least once. Because it is a set, repeated firings
    // collapse into one entry, so a wait on a label that is already present returns at once.
    private val heard = mutableSetOf<String>()

    // Prints the label and the arguments, with strings as they are and anything else
    // JSON-stringified, then records the label in heard so waits can see it.
    private fun say(label: String) = UTSCallback { args ->
        println("$label " + args.joinToString(" ") { if (it is String) it else JSON.stringify(it) })
        heard.add(label)
    }

    /** One DLNA call: printing callbacks in, then the main looper runs until onComplete. */
    private fun <T : Any> callDlna(name: String, options: T, call: (T) -> Unit) {
        var done = false
        // Reflection lets one helper serve every DLNA options class. Each class must have these
        // three setters, or getMethod throws NoSuchMethodException.
        options.javaClass.getMethod("setOnSuccess", UTSCallback::class.java).invoke(options, say("$name ->"))
        options.javaClass.getMethod("setOnFail", UTSCallback::class.java).invoke(options, say("$name failed ->"))
        options.javaClass.getMethod("setOnComplete", UTSCallback::class.java).invoke(options, UTSCallback { done = true; null })
        call(options)
        // Runs the main looper until onComplete has fired. Host.waitFor throws "timed out" after
        // its default 10 s.
        Host.waitFor { done }
    }

    @Test
    fun run() {
        // Set before any module is created.
        System.setProperty("bldlna.ssdp.addr", "127.0.0.1")
        // Granted up front, so the permission checks in both modules pass without a dialog.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO
        )
        Host.joinWifi("HomeNet", -55)
        Host.start()
        // use closes RendererStandIn once runDlna returns or throws.
        RendererStandIn().use { runDlna(Host.instance(createBlDlnaByJs())) }
        // Installed before runSkegn, so every AudioRecord read after this returns the generated
        // tone.
        Host.hearTone()
        runSkegn(Host.instance(createSkegnByJs()))
    }

    private fun runDlna(dlna: BlDlnaByJsProxy) {
        println("== bl-dlna")
        dlna.setLogEnabledByJs(true)
        println("isLogEnabled -> ${dlna.isLogEnabledByJs()}")
        callDlna("initialize", DlnaInitOptionsJSONObject()) { dlna.initializeByJs(it) }
        callDlna("requestWifiPermission", DlnaRequestWifiPermissionOptionsJSONObject()) { dlna.requestWifiPermissionByJs(it) }
        callDlna("getCurrentWifi", DlnaGetCurrentWifiOptionsJSONObject()) { dlna.getCurrentWifiByJs(it) }
        callDlna("resetLocalNetworkAccess", DlnaResetLocalNetworkOptionsJSONObject()) { dlna.resetLocalNetworkAccessByJs(it) }
        val found = mutableListOf<DlnaDevice>()
        val discovery = DlnaStartDiscoveryOptionsJSONObject().apply {
            // Collects each device as it arrives, so the wait below can count them and the TV can
            // be picked by name.
            onDeviceFound = UTSCallback { args -> say("onDeviceFound ->")(args[0]); found.add(args[0] as DlnaDevice) }
        }
        callDlna("startDiscovery", discovery) { dlna.startDiscoveryByJs(it) }
        // Discovery is stopped only once two devices have been found.
        Host.waitFor { found.size >= 2 }
        callDlna("stopDiscovery", DlnaStopDiscoveryOptionsJSONObject()) { dlna.stopDiscoveryByJs(it) }
        callDlna("getDevices", DlnaGetDevicesOptionsJSONObject()) { dlna.getDevicesByJs(it) }
        // first throws NoSuchElementException if no discovered device has this friendlyName.
        val tv = found.first { it.friendlyName == "Living Room TV" }
        callDlna("selectDevice", DlnaSelectDeviceOptionsJSONObject().apply { deviceId = tv.id }) { dlna.selectDeviceByJs(it) }
        val media = DlnaMedia("http://127.0.0.1/media/movie.mp4", "Movie", "video/mp4", 30)
        callDlna("play", DlnaPlayOptionsJSONObject().apply { this.media = media }) { dlna.playByJs(it) }
        val monitor = DlnaStartReceiverMonitorOptionsJSONObject().apply { includeVolume = true; onReceiverEvent = say("onReceiverEvent ->") }
        callDlna("startReceiverMonitor", monitor) { dlna.startReceiverMonitorByJs(it) }
        // Seeking waits for the monitor's first event, so the later calls run while it is active.
        Host.waitFor { "onReceiverEvent ->" in heard }
        callDlna("seek", DlnaSeekOptionsJSONObject().apply { positionSec = 90 }) { dlna.seekByJs(it) }
        // Advances the main looper clock by 2.5 s, which gives monitor events time to arrive
        // before pause.
        Host.idle(2500)
        callDlna("pause", DlnaPauseOptionsJSONObject()) { dlna.pauseByJs(it) }
        callDlna("resume", DlnaResumeOptionsJSONObject()) { dlna.resumeByJs(it) }
        callDlna("setVolume", DlnaSetVolumeOptionsJSONObject().apply { volume = 35 }) { dlna.setVolumeByJs(it) }
        callDlna("setMute", DlnaSetMuteOptionsJSONObject().apply { muted = true }) { dlna.setMuteByJs(it) }
        callDlna("getReceiverStatus", DlnaGetReceiverStatusOptionsJSONObject()) { dlna.getReceiverStatusByJs(it) }
        callDlna("stop", DlnaStopOptionsJSONObject()) { dlna.stopByJs(it) }
        callDlna("stopReceiverMonitor", DlnaStopReceiverMonitorOptionsJSONObject()) { dlna.stopReceiverMonitorByJs(it) }
        callDlna("destroy", DlnaDestroyOptionsJSONObject()) { dlna.destroyByJs(it) }
    }

    private fun runSkegn(skegn: SkegnByJsProxy) {
        println("== stkouyuSkegn")
        skegn.requestPermissionByJs(RequestPermissionOptionJSONObject().apply {
            permissions = _uA(Manifest.permission.RECORD_AUDIO)
            onGrant = say("requestPermission onGrant ->")
            onDenied = say("requestPermission onDenied ->")
        })
        skegn.initEngineByJs(InitEngineOptionJSONObject().apply {
            engineType = "cloud"; appKey = "example-app-key"; secretKey = "example-secret"; userId = "example-user"
            onStart = say("initEngine onStart"); onSuccess = say("initEngine onSuccess"); onFailed = say("initEngine onFailed ->")
        })
        println("getEngineStatus -> ${skegn.getEngineStatusByJs()}")
        // A local function, so the same settings can start a second recording later. At 16000 Hz
        // mono, 16-bit audio is 32 bytes per ms. An 8000-byte chunk is therefore 250 ms, ticks
        // come every 500 ms, and the 10000 ms duration stops recording after 40 chunks unless
        // stopRecord comes first.
        fun record() = skegn.startRecordByJs(StartRecordOptionJSONObject().apply {
            sampleRate = 16000; channel = 1; duration = 10000; durationInterval = 500; chunkSize = 8000
            recordDirPath = File(System.getProperty("java.io.tmpdir"), "skegn-example").path; recordName = "hello.wav"
            request = _uO("coreType" to "sent.eval", "refText" to "hello world")
            onStart = say("startRecord onStart"); onStartFail = say("startRecord onStartFail ->")
            onTick = say("startRecord onTick ->"); onRecording = say("startRecord onRecording ->")
            onRecordEnd = say("startRecord onRecordEnd"); onResult = say("startRecord onResult ->")
        })
        record()
        println("getEngineStatus -> ${skegn.getEngineStatusByJs()}")
        // The first tick needs at least 500 ms of audio, which is two 250 ms chunks.
        Host.waitFor { "startRecord onTick ->" in heard }
        Host.idle(500)
        skegn.stopRecordByJs()
        Host.waitFor { "startRecord onResult ->" in heard }
        val path = skegn.getLastRecordPathByJs()
        println("getLastRecordPath -> $path")
        // Robolectric's MediaPlayer can prepare only sources that have media info. This registers
        // a 1000 ms clip for the recorded path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        skegn.startPlayByJs(PlayOptionJSONObject().apply {
            this.path = path
            onStart = say("startPlay onStart"); onStartFail = say("startPlay onStartFail ->")
            onPlayEnd = say("startPlay onPlayEnd"); onTick = say("startPlay onTick ->")
        })
        Host.waitFor { "startPlay onTick ->" in heard }
        Host.idle(300)
        skegn.stopPlayByJs()
        println("stopPlay")
        // Cleared so the wait below sees a callback from the second recording, not the first.
        heard.remove("startRecord onRecording ->")
        record()
        Host.waitFor { "startRecord onRecording ->" in heard }
        // In SkegnImpl, cancelling drops all pending callbacks of this recording, so no onResult
        // follows, and the status goes straight back to ready (1).
        skegn.cancelRecordByJs()
        println("cancelRecord; getEngineStatus -> ${skegn.getEngineStatusByJs()}")
        // In SkegnImpl, this cancels any recording, stops playback and returns the status to 0.
        skegn.deleteEngineByJs()
        println("deleteEngine; getEngineStatus -> ${skegn.getEngineStatusByJs()}")
    }
}
