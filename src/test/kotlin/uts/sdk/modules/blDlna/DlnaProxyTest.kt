/*
 * Tests each BlDlnaByJsProxy method against RendererStandIn. Every test starts from the fixture's
 * initialized proxy and drives calls through c. It then checks the success payload handed to the
 * callback and, where a command changes something, the renderer's own state read from tv:
 * transport state, URI, title, position, volume and mute. Playback and rendering tests first
 * select the TV, so that commands go to its control URLs. The error codes checked here are those
 * that mapError in index.kt yields.
 */
package uts.sdk.modules.blDlna

import android.Manifest
import android.app.Application
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.Calls
import uts.sdk.modules.Host

/** One test per method of BlDlnaByJsProxy, against the renderer stand-in. */
@RunWith(RobolectricTestRunner::class)
class DlnaProxyTest : DlnaFixture() {
    /**
     * Reads the argument that c recorded for onSuccess as a UTSJSONObject. Tests whose result has
     * its own type cast c.arg directly instead.
     */
    private fun ok() = c.arg("onSuccess") as UTSJSONObject

    @Test
    fun initialize() {
        // The fixture's start() has already run initializeByJs, so its onSuccess is checked here
        // without a second call.
        assertEquals(true, ok()["ok"])
        c.call(DlnaGetDevicesOptionsJSONObject()) { dlna.getDevicesByJs(it) }
        assertTrue(c.has("onSuccess"))
    }

    @Test
    fun destroy() {
        c.call(DlnaDestroyOptionsJSONObject()) { dlna.destroyByJs(it) }
        assertEquals(true, ok()["ok"])
        c.call(DlnaGetDevicesOptionsJSONObject()) { dlna.getDevicesByJs(it) }
        // After destroy, calls fail with 90010002, the code that mapError gives for
        // not-initialized text.
        assertEquals(90010002, fail().errCode)
    }

    @Test
    fun startDiscoveryReportsRenderersOnly() {
        val found = Calls()
        c.call(DlnaStartDiscoveryOptionsJSONObject().apply { onDeviceFound = found.cb("found") }) { dlna.startDiscoveryByJs(it) }
        assertEquals(true, ok()["discovering"])
        Host.waitFor { found.all("found").size >= 2 }
        // Waits another 1.5 s, so that a late report of the storage root device would land in the
        // list and break the two-name check.
        Host.idle(1500)
        val devices = found.all("found").map { it[0] as DlnaDevice }.sortedBy { it.friendlyName }
        assertEquals(listOf("Kitchen Speaker", "Living Room TV"), devices.map { it.friendlyName })
        // Sorted by name, the speaker comes first. Its id is its description URL in lowercase, as
        // the fixture's select assumes.
        assertEquals(renderer.locationOf(speaker).lowercase(), devices[0].id)
        assertEquals("Stand-in Devices", devices[0].manufacturer)
    }

    @Test
    fun stopDiscovery() {
        c.call(DlnaStopDiscoveryOptionsJSONObject()) { dlna.stopDiscoveryByJs(it) }
        assertEquals(false, ok()["discovering"])
    }

    @Test
    fun getDevicesGivesControlUrlsMadeAbsolute() {
        discover()
        c.call(DlnaGetDevicesOptionsJSONObject()) { dlna.getDevicesByJs(it) }
        val devices = (c.arg("onSuccess") as DlnaGetDevicesResult).devices.sortedBy { it.friendlyName }
        assertEquals(2, devices.size)
        // The speaker's description gives relative control URLs and the TV's gives absolute ones,
        // so both must come back as full URLs under baseUrl.
        assertEquals("${renderer.baseUrl}/speaker/control/avt", devices[0].avTransportControlURL)
        assertEquals("${renderer.baseUrl}/tv/control/rc", devices[1].renderingControlURL)
    }

    @Test
    fun selectDevice() {
        select(tv)
        assertEquals("Living Room TV", (c.arg("onSuccess") as DlnaDevice).friendlyName)
    }

    @Test
    fun playSetsUriSeeksToStartAndPlays() {
        select(tv)
        play(start = 30)
        assertEquals("PLAYING", ok()["state"])
        assertEquals("PLAYING", tv.transportState)
        assertEquals("http://127.0.0.1/media/movie.mp4", tv.uri)
        // The renderer moves the position on by elapsed time while PLAYING, hence the 1 s
        // tolerance around the requested start of 30.
        assertEquals(30.0, tv.position(60.0), 1.0)
        assertEquals("Movie", tv.title)
        // A query string and a title with markup characters reach the renderer as given.
        play("http://127.0.0.1/media/movie.mp4?a=1&b=2", title = "Tom & Jerry <1>")
        // The markup characters must survive the DIDL-Lite metadata that the renderer parses as
        // XML; malformed metadata would get a SOAP fault instead of PLAYING.
        assertEquals("PLAYING", ok()["state"])
        assertEquals("http://127.0.0.1/media/movie.mp4?a=1&b=2", tv.uri)
        assertEquals("Tom & Jerry <1>", tv.title)
    }

    @Test
    fun resume() {
        select(tv)
        play()
        // Pause goes first because resume is checked from PAUSED_PLAYBACK. The renderer refuses
        // Pause unless it is PLAYING.
        c.call(DlnaPauseOptionsJSONObject()) { dlna.pauseByJs(it) }
        c.call(DlnaResumeOptionsJSONObject()) { dlna.resumeByJs(it) }
        assertEquals("PLAYING", ok()["state"])
        assertEquals("PLAYING", tv.transportState)
    }

    @Test
    fun pause() {
        select(tv)
        play()
        c.call(DlnaPauseOptionsJSONObject()) { dlna.pauseByJs(it) }
        assertEquals("PAUSED_PLAYBACK", ok()["state"])
        assertEquals("PAUSED_PLAYBACK", tv.transportState)
    }

    @Test
    fun stop() {
        select(tv)
        play()
        c.call(DlnaStopOptionsJSONObject()) { dlna.stopByJs(it) }
        assertEquals("STOPPED", ok()["state"])
        assertEquals("STOPPED", tv.transportState)
    }

    @Test
    fun seek() {
        select(tv)
        play()
        seek(42)
        // The reply echoes the requested 42 exactly. The TV accepts only the REL_TIME seek unit,
        // so this passes only when the proxy seeks in that unit.
        assertEquals(42.0, (ok()["positionSec"] as Number).toDouble(), 0.0)
        assertEquals(42.0, tv.position(60.0), 1.0)
    }

    @Test
    fun setVolume() {
        select(tv)
        c.call(DlnaSetVolumeOptionsJSONObject().apply { volume = 35 }) { dlna.setVolumeByJs(it) }
        // The volume is checked in the reply and on the renderer itself, so a reply that only
        // echoes the request would not pass on its own.
        assertEquals(35, ok()["volume"])
        assertEquals(35, tv.volume)
    }

    @Test
    fun setMute() {
        select(tv)
        c.call(DlnaSetMuteOptionsJSONObject().apply { muted = true }) { dlna.setMuteByJs(it) }
        assertEquals(true, ok()["muted"])
        assertTrue(tv.muted)
    }

    @Test
    fun startReceiverMonitorReportsStatus() {
        select(tv)
        play()
        val events = Calls()
        c.call(DlnaStartReceiverMonitorOptionsJSONObject().apply { includeVolume = true; onReceiverEvent = events.cb("event") }) {
            dlna.startReceiverMonitorByJs(it)
        }
        assertEquals(true, ok()["monitoring"])
        Host.waitFor { events.has("event") }
        val first = events.arg("event") as DlnaReceiverEvent
        // The first event has no previous status, which diffReceiverEvent turns into
        // STATUS_CHANGED.
        assertEquals("STATUS_CHANGED", first.type)
        assertEquals("PLAYING", first.status.transportState)
        // 50 is the renderer's starting volume, reported because includeVolume is set. 60.0 is the
        // durationSec the fixture passes to RendererStandIn.
        assertEquals(50, first.status.volume!!.toInt())
        assertEquals(60.0, first.status.durationSec!!.toDouble(), 0.0)
    }

    @Test
    fun stopReceiverMonitorEndsEvents() {
        val events = monitorPlayingTv()
        c.call(DlnaStopReceiverMonitorOptionsJSONObject()) { dlna.stopReceiverMonitorByJs(it) }
        assertEquals(false, ok()["monitoring"])
        // Takes the event count after the stop and idles 3 s; any later event would raise the
        // count.
        val count = events.seen.size
        Host.idle(3000)
        assertEquals(count, events.seen.size)
    }

    @Test
    fun getReceiverStatusQueriesTheRenderer() {
        select(tv)
        play(start = 20)
        c.call(DlnaGetReceiverStatusOptionsJSONObject()) { dlna.getReceiverStatusByJs(it) }
        val status = c.arg("onSuccess") as DlnaReceiverStatus
        assertEquals("PLAYING", status.transportState)
        assertTrue(status.connected)
        // The 1.5 s tolerance covers the time the renderer plays between play(start = 20) and the
        // status query.
        assertEquals(20.0, status.positionSec!!.toDouble(), 1.5)
        assertEquals(false, status.ended)
    }

    @Test
    fun getCurrentWifi() {
        // Host.joinWifi sets the network that the proxy reads; the SSID and RSSI must come back
        // unchanged.
        Host.joinWifi("HomeNet", -55)
        c.call(DlnaGetCurrentWifiOptionsJSONObject()) { dlna.getCurrentWifiByJs(it) }
        val wifi = c.arg("onSuccess") as DlnaWifiInfo
        assertTrue(wifi.connected)
        assertEquals("HomeNet", wifi.ssid)
        assertEquals(-55, wifi.rssi)
    }

    @Test
    fun requestWifiPermissionGranted() {
        // Both location permissions are granted through Robolectric's shadow application, so the
        // request reports ok.
        shadowOf(RuntimeEnvironment.getApplication() as Application)
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        c.call(DlnaRequestWifiPermissionOptionsJSONObject()) { dlna.requestWifiPermissionByJs(it) }
        assertEquals(true, ok()["ok"])
    }

    @Test
    fun resetLocalNetworkAccess() {
        c.call(DlnaResetLocalNetworkOptionsJSONObject()) { dlna.resetLocalNetworkAccessByJs(it) }
        assertEquals(true, ok()["ok"])
    }

    @Test
    fun logEnabled() {
        // Checked in both directions, so a getter that returns a constant would fail.
        dlna.setLogEnabledByJs(true)
        assertTrue(dlna.isLogEnabledByJs())
        dlna.setLogEnabledByJs(false)
        assertFalse(dlna.isLogEnabledByJs())
    }
}
