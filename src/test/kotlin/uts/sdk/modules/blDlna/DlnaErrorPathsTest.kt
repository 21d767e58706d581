/*
 * Checks each DLNA failure path by the errCode it produces, along with clamping, seek,
 * discovery-stop and monitor rules. c.call attaches recording callbacks, invokes the call, then
 * runs the main looper until onComplete fires, throwing after 10 s. The fixture's helpers supply
 * the module, the renderers and the failure reader.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.Calls
import uts.sdk.modules.Host

/** The error paths and edge rules that the DLNA calls rest on. */
@RunWith(RobolectricTestRunner::class)
class DlnaErrorPathsTest : DlnaFixture() {
    @Test
    fun callsBeforeInitializeFailWithEmptyCompletion() {
        // Destroying first leaves the module uninitialized. Later calls then fail with 90010002,
        // and onComplete receives an empty object.
        dlna.destroyByJs(DlnaDestroyOptionsJSONObject())
        play()
        assertEquals(90010002, fail().errCode)
        assertEquals(0, (c.arg("onComplete") as UTSJSONObject).size)
        c.call(DlnaStartDiscoveryOptionsJSONObject()) { dlna.startDiscoveryByJs(it) }
        assertEquals(90010002, fail().errCode)
    }

    /**
     * Without a selected device, play and setMute both fail with 90010003.
     */
    @Test
    fun controlWithoutSelectedDeviceFails() {
        play()
        assertEquals(90010003, fail().errCode)
        c.call(DlnaSetMuteOptionsJSONObject()) { dlna.setMuteByJs(it) }
        assertEquals(90010003, fail().errCode)
    }

    @Test
    fun badInputFailsWith90010001() {
        discover()
        c.call(DlnaSelectDeviceOptionsJSONObject().apply { deviceId = "http://127.0.0.1:1/none.xml" }) { dlna.selectDeviceByJs(it) }
        assertEquals(90010001, fail().errCode)
        c.call(DlnaSelectDeviceOptionsJSONObject().apply { deviceId = "" }) { dlna.selectDeviceByJs(it) }
        assertEquals(90010001, fail().errCode)
        play(url = "")
        assertEquals(90010001, fail().errCode)
        seek(-1)
        assertEquals(90010001, fail().errCode)
    }

    @Test
    fun volumeIsClampedTo0Through100() {
        select(tv)
        c.call(DlnaSetVolumeOptionsJSONObject().apply { volume = 150 }) { dlna.setVolumeByJs(it) }
        assertEquals(100, tv.volume)
        assertEquals(100, (c.arg("onSuccess") as UTSJSONObject)["volume"])
        c.call(DlnaSetVolumeOptionsJSONObject().apply { volume = -5 }) { dlna.setVolumeByJs(it) }
        assertEquals(0, tv.volume)
    }

    @Test
    fun rendererFaultGoesThroughMapError() {
        select(tv)
        c.call(DlnaResumeOptionsJSONObject()) { dlna.resumeByJs(it) }
        assertEquals(90010005, fail().errCode)
        assertTrue(fail().errMsg, fail().errMsg.contains("SOAP HTTP 500") && fail().errMsg.contains("701"))
    }

    @Test
    fun seekFallsBackFromRelTimeToAbsTime() {
        select(speaker)
        play(start = 5)
        assertEquals(5.0, speaker.position(60.0), 1.0)
        seek(12.5)
        assertTrue(c.has("onSuccess"))
        assertEquals(12.5, speaker.position(60.0), 1.0)
        seek(600)
        assertEquals(90010005, fail().errCode)
        assertTrue(fail().errMsg.contains("711"))
    }

    @Test
    fun stopDiscoverySilencesLaterDevices() {
        val found = Calls()
        dlna.startDiscoveryByJs(DlnaStartDiscoveryOptionsJSONObject().apply { onDeviceFound = found.cb("found") })
        // Waits until a search has reached the renderer, then sleeps 300 ms of real time, so
        // discovery is stopped while it is under way. No device may be reported during the 2.5 s
        // that follow.
        Host.waitFor { renderer.searches > 0 }
        Thread.sleep(300)
        dlna.stopDiscoveryByJs(DlnaStopDiscoveryOptionsJSONObject())
        Host.idle(2500)
        assertEquals(0, found.seen.size)
    }

    @Test
    fun monitorReportsSeekEndAndDisconnect() {
        val events = monitorPlayingTv()
        fun types() = events.all("event").map { (it[0] as DlnaReceiverEvent).type }
        seek(40)
        Host.waitFor { "SEEKED" in types() }
        seek(59)
        Host.waitFor { "ENDED" in types() }
        val ended = events.all("event").map { it[0] as DlnaReceiverEvent }.first { it.type == "ENDED" }
        assertEquals("STOPPED", ended.status.transportState)
        renderer.close()
        Host.waitFor { "DISCONNECTED" in types() }
    }

    @Test
    fun getCurrentWifiWithoutWifiFails() {
        c.call(DlnaGetCurrentWifiOptionsJSONObject()) { dlna.getCurrentWifiByJs(it) }
        assertEquals(90010010, fail().errCode)
    }

    @Test
    fun requestWifiPermissionDenied() {
        c.call(DlnaRequestWifiPermissionOptionsJSONObject()) { dlna.requestWifiPermissionByJs(it) }
        assertEquals(90010009, fail().errCode)
    }
}
