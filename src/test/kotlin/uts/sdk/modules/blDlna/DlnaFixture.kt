/*
 * Sets up every DLNA test: before each one it starts a RendererStandIn on loopback and an
 * initialized BlDlnaByJsProxy, and after each one it destroys the proxy and closes the renderer.
 * The helpers build on one another. select runs discover and then picks a device by its
 * description URL in lowercase. play and seek send their options through the shared Calls c, where
 * the tests read the callback arguments. monitorPlayingTv chains select, play and the receiver
 * monitor.
 */
package uts.sdk.modules.blDlna

import dlna.renderer.RendererStandIn
import org.junit.After
import org.junit.Before
import uts.sdk.modules.Calls
import uts.sdk.modules.Host

/** The renderer stand-in, and the proxy that createBlDlnaByJs() registers, initialized. */
abstract class DlnaFixture {
    lateinit var renderer: RendererStandIn
    lateinit var dlna: BlDlnaByJsProxy
    val c = Calls()
    /**
     * The device list is fixed in RendererStandIn: index 0 is the TV and index 1 is the speaker.
     * The third device, storage, is not a renderer.
     */
    val tv get() = renderer.devices[0]
    val speaker get() = renderer.devices[1]

    @Before
    fun start() {
        System.setProperty("bldlna.ssdp.addr", "127.0.0.1")
        renderer = RendererStandIn(durationSec = 60.0)
        Host.start()
        dlna = Host.instance(createBlDlnaByJs())
        c.call(DlnaInitOptionsJSONObject()) { dlna.initializeByJs(it) }
    }

    @After
    fun finish() {
        dlna.destroyByJs(DlnaDestroyOptionsJSONObject())
        renderer.close()
    }

    fun fail() = c.arg("onFail") as DlnaFail

    /** Discovers the renderers and returns the devices found. */
    fun discover(): List<DlnaDevice> {
        val found = Calls()
        dlna.startDiscoveryByJs(DlnaStartDiscoveryOptionsJSONObject().apply { onDeviceFound = found.cb("found") })
        // Waits for two reports, which are the two renderers; discovery is stopped once both have
        // come.
        Host.waitFor { found.all("found").size >= 2 }
        dlna.stopDiscoveryByJs(DlnaStopDiscoveryOptionsJSONObject())
        return found.all("found").map { it[0] as DlnaDevice }
    }

    fun select(device: RendererStandIn.Device) {
        discover()
        c.call(DlnaSelectDeviceOptionsJSONObject().apply { deviceId = renderer.locationOf(device).lowercase() }) { dlna.selectDeviceByJs(it) }
    }

    fun play(url: String = "http://127.0.0.1/media/movie.mp4", start: Number? = null, title: String = "Movie") =
        c.call(DlnaPlayOptionsJSONObject().apply { media = DlnaMedia(url, title, "video/mp4", start) }) { dlna.playByJs(it) }

    /** Plays on the TV and starts the monitor; returns its events once the first has come. */
    fun monitorPlayingTv(): Calls {
        select(tv)
        play()
        val events = Calls()
        dlna.startReceiverMonitorByJs(DlnaStartReceiverMonitorOptionsJSONObject().apply { onReceiverEvent = events.cb("event") })
        Host.waitFor { events.has("event") }
        return events
    }

    fun seek(sec: Number) = c.call(DlnaSeekOptionsJSONObject().apply { positionSec = sec }) { dlna.seekByJs(it) }
}
