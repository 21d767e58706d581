/*
 * Calls the top-level functions of index.kt directly, without the proxy: error mapping, error
 * text, parsing of device and receiver-status JSON, the event diff, status emission and the init
 * guard. These functions share module-level state: initialized, lastReceiverStatus and
 * receiverOnEvent. Some tests set that state, so reset() clears all three after each test to keep
 * it from reaching the next one.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts._uO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules in index.kt that every call rests on. */
@RunWith(RobolectricTestRunner::class)
class IndexRulesTest {
    @After
    fun reset() {
        initialized = false
        lastReceiverStatus = null
        receiverOnEvent = null
    }

    /**
     * Defaults are PLAYING, position 10, connected and ended unset, so each case names only the
     * fields it changes.
     */
    private fun status(state: String = "PLAYING", pos: Number? = 10, connected: Boolean = true, ended: Boolean? = null) =
        DlnaReceiverStatus(deviceId = "d", connected = connected, mode = "poll", transportState = state,
            positionSec = pos, ended = ended, updatedAt = 0)

    @Test
    fun mapErrorChecksInOrderIgnoringCaseAndFallsBack() {
        // A linkedMapOf keeps the cases in a fixed order. "read timeout" gives 90010007 while
        // "discovery timeout" gives 90010004, so the rule matched first decides. Mixed-case "Not
        // Initialized" still maps, and text that matches nothing falls back to 90010006.
        val cases = linkedMapOf(
            "Not Initialized" to 90010002, "device not selected" to 90010003, "device not found" to 90010001,
            "discovery timeout" to 90010004, "SSDP send failed" to 90010004, "location permission required" to 90010009,
            "wifi not connected" to 90010010, "read timeout" to 90010007, "SOAP HTTP 500: fault" to 90010005,
            "AVTransport service unavailable" to 90010005, "something else" to 90010006,
        )
        for ((text, code) in cases) {
            val fail = mapError(text)
            // The case text is the assertion message, so a failure names the input. The message is
            // also kept unchanged in errMsg.
            assertEquals(text, code, fail.errCode)
            assertEquals(text, fail.errMsg)
            assertEquals("bl-dlna", fail.errSubject)
        }
    }

    @Test
    fun errorTextPrefersMessageThenErrMsg() {
        assertEquals("plain", errorText("plain"))
        // When both keys are present, message wins over errMsg; an object with neither gives the
        // fixed "unknown error".
        assertEquals("m", errorText(_uO("message" to "m", "errMsg" to "e")))
        assertEquals("e", errorText(_uO("errMsg" to "e")))
        assertEquals("unknown error", errorText(_uO()))
    }

    @Test
    fun parseDeviceFillsDefaults() {
        // Only id and the AVTransport URL are given. Missing strings become empty, a missing name
        // becomes a fixed placeholder and a missing manufacturer stays null.
        val device = parseDevice("{\"id\":\"x\",\"avTransportControlURL\":\"http://h/avt\"}")
        assertEquals("x", device.id)
        assertEquals("", device.usn)
        assertEquals("", device.location)
        assertEquals("未知设备", device.friendlyName)
        assertNull(device.manufacturer)
        assertEquals("http://h/avt", device.avTransportControlURL)
    }

    @Test
    fun parseReceiverStatusKeepsOnlyGivenFields() {
        val bare = parseReceiverStatus("{\"deviceId\":\"d\",\"connected\":false,\"mode\":\"push\",\"transportState\":\"UNKNOWN\",\"updatedAt\":5}")
        // A mode of push comes back as poll, while subscribe below is kept. Optional fields that
        // are absent stay null rather than taking defaults.
        assertEquals("poll", bare.mode)
        assertFalse(bare.connected)
        assertNull(bare.positionSec)
        assertNull(bare.ended)
        val full = parseReceiverStatus("{\"deviceId\":\"d\",\"connected\":true,\"mode\":\"subscribe\",\"transportState\":\"PLAYING\"," +
            "\"updatedAt\":5,\"positionSec\":1.5,\"durationSec\":60,\"volume\":30,\"muted\":true,\"ended\":false}")
        assertEquals("subscribe", full.mode)
        assertEquals(1.5, full.positionSec!!.toDouble(), 0.0)
        assertEquals(60, full.durationSec!!.toInt())
        assertEquals(30, full.volume!!.toInt())
        assertEquals(true, full.muted)
        assertEquals(false, full.ended)
    }

    @Test
    fun diffReceiverEventGivesOneEventByPriority() {
        assertEquals("STATUS_CHANGED", diffReceiverEvent(null, status()))
        // One event per pair, by priority. Disconnecting wins even when ended is also set,
        // reconnecting wins over a state change, and a state change wins over a 20 s position
        // jump.
        assertEquals("DISCONNECTED", diffReceiverEvent(status(), status(connected = false, ended = true)))
        assertEquals("RECONNECTED", diffReceiverEvent(status(connected = false), status(state = "STOPPED")))
        assertEquals("ENDED", diffReceiverEvent(status(state = "STOPPED", ended = true), status(state = "STOPPED", ended = true)))
        assertEquals("STATUS_CHANGED", diffReceiverEvent(status(), status(state = "PAUSED_PLAYBACK", pos = 30)))
        // Compared with the previous status, a position move of 2 s either way, or from null, is
        // SEEKED, and 1.5 s forward is PROGRESS. 10 against 10.0 gives no event, so Int and Double
        // positions compare by value.
        assertEquals("SEEKED", diffReceiverEvent(status(pos = 10), status(pos = 12)))
        assertEquals("SEEKED", diffReceiverEvent(status(pos = 10), status(pos = 8)))
        assertEquals("SEEKED", diffReceiverEvent(status(pos = null), status(pos = 2.5)))
        assertEquals("PROGRESS", diffReceiverEvent(status(pos = 10), status(pos = 11.5)))
        assertNull(diffReceiverEvent(status(pos = 10), status(pos = 10.0)))
    }

    @Test
    fun emitReceiverStatusReportsWithPreviousAndAlwaysKeepsLatest() {
        val first = status()
        // There is no listener yet, yet the status is still kept, so the next emit has a previous
        // status to diff against.
        emitReceiverStatus(first)
        assertSame(first, lastReceiverStatus)
        val events = mutableListOf<DlnaReceiverEvent>()
        receiverOnEvent = { events.add(it) }
        val second = status(pos = 11)
        emitReceiverStatus(second)
        // Same position as the kept status, so no event is delivered and events.size stays at 1.
        emitReceiverStatus(status(pos = 11))
        assertEquals(1, events.size)
        assertEquals("PROGRESS", events[0].type)
        assertSame(first, events[0].prevStatus)
        assertSame(second, events[0].status)
    }

    @Test
    fun ensureInitFailsWithNotInitializedUntilInitialized() {
        val fails = mutableListOf<DlnaFail>()
        assertFalse(ensureInit { fails.add(it) })
        assertEquals(90010002, fails.single().errCode)
        assertEquals("not initialized", fails.single().errMsg)
        // Setting the shared flag directly does what a completed initialize does; the second check
        // adds no failure.
        initialized = true
        assertTrue(ensureInit { fails.add(it) })
        assertEquals(1, fails.size)
    }
}
