/*
 * Drives SkegnByJsProxy with Host feeding a tone to the microphone; each test creates a fresh
 * proxy and deletes its engine afterwards. Most tests first grant RECORD_AUDIO and init the
 * engine. They then record into a temp folder and check the order and arguments of the callbacks
 * recorded in Calls, along with getEngineStatusByJs. That status reads 0 before init or after
 * delete, 1 once started and idle, and 2 while recording. Playback runs on Robolectric's
 * ShadowMediaPlayer, with a duration registered per path through addMediaInfo.
 */
package uts.sdk.modules.stkouyuSkegn

import android.Manifest
import android.app.Application
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.Calls
import uts.sdk.modules.Host

/** One test per method of SkegnByJsProxy, then its error paths; the microphone hears a tone. */
@RunWith(RobolectricTestRunner::class)
class SkegnTest {
    private lateinit var skegn: SkegnByJsProxy
    private val c = Calls()
    /**
     * Every recording goes under this one folder in java.io.tmpdir; getLastRecordPath expects
     * File(dir, name).path.
     */
    private val dir = File(System.getProperty("java.io.tmpdir"), "skegn-test").path

    @Before
    fun start() {
        Host.start()
        Host.hearTone()
        skegn = Host.instance(createSkegnByJs())
    }

    @After
    fun finish() = skegn.deleteEngineByJs()

    private fun grantMicrophone() =
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private fun init(key: String = "app-key") = skegn.initEngineByJs(InitEngineOptionJSONObject().apply {
        appKey = key; secretKey = "secret"; userId = "u1"
        onStart = c.cb("onStart"); onSuccess = c.cb("onSuccess"); onFailed = c.cb("onFailed")
    })

    /**
     * The c parameter shadows the field, so a recording's callbacks can go to a Calls of its own.
     * With a 200 ms interval, a duration of 600 gives ticks at 200, 400 and 600.
     */
    private fun record(durationMs: Int, name: String = "take.wav", c: Calls = this.c) = skegn.startRecordByJs(StartRecordOptionJSONObject().apply {
        sampleRate = 16000; channel = 1; recordDirPath = dir; recordName = name
        duration = durationMs; durationInterval = 200; chunkSize = 3200
        request = _uO("coreType" to "sent.eval", "refText" to "hello world")
        onStart = c.cb("onStart"); onStartFail = c.cb("onStartFail"); onTick = c.cb("onTick")
        onRecording = c.cb("onRecording"); onRecordEnd = c.cb("onRecordEnd"); onResult = c.cb("onResult")
    })

    /**
     * Clears what init reported, so assertions see only the callbacks that follow.
     */
    private fun ready() {
        grantMicrophone()
        init()
        c.seen.clear()
    }

    private fun play(path: String) = skegn.startPlayByJs(PlayOptionJSONObject().apply {
        this.path = path
        onStart = c.cb("onStart"); onStartFail = c.cb("onStartFail"); onPlayEnd = c.cb("onPlayEnd"); onTick = c.cb("onTick")
    })

    @Test
    fun requestPermissionGranted() {
        grantMicrophone()
        skegn.requestPermissionByJs(RequestPermissionOptionJSONObject().apply {
            permissions = _uA(Manifest.permission.RECORD_AUDIO); onGrant = c.cb("grant"); onDenied = c.cb("denied")
        })
        // When every permission is granted, onGrant is called once with true and an empty array.
        assertEquals(listOf(true, UTSArray<Any>()), c.all("grant").single())
    }

    @Test
    fun initEngine() {
        init()
        // Init reports onStart and then onSuccess, and nothing else, which moves the status to 1.
        assertEquals(listOf("onStart", "onSuccess"), c.seen.map { it.first })
        assertEquals(1, skegn.getEngineStatusByJs())
    }

    @Test
    fun startRecordTicksToDurationAndGivesResult() {
        ready()
        record(600)
        // The status is 2 straight after startRecord, because recording continues in the
        // background; it returns to 1 once the result is in.
        assertEquals(2, skegn.getEngineStatusByJs())
        Host.waitFor { c.has("onResult") }
        // Ticks carry elapsed and total milliseconds as Longs, 200 apart, and the last one equals
        // the duration.
        assertEquals(listOf(listOf(200L, 600L), listOf(400L, 600L), listOf(600L, 600L)), c.all("onTick"))
        assertTrue(c.has("onRecording") && c.has("onRecordEnd"))
        val result = JSON.parse(c.arg("onResult") as String) as UTSJSONObject
        assertEquals("hello world", (result["request"] as UTSJSONObject)["refText"])
        assertEquals("u1", result["userId"])
        // The result gives the duration in seconds, so 600 ms reads as 0.6.
        assertEquals(0.6, (result["duration"] as Number).toDouble(), 0.01)
        assertEquals(17, result["level"])
        assertEquals(1, skegn.getEngineStatusByJs())
    }

    @Test
    fun stopRecordEndsEarlyWithResult() {
        ready()
        record(60000)
        // Stops after two ticks, about 400 ms, which sets the 0.4 s lower bound. The 5 s upper
        // bound leaves room for a slow host and is far below the 60 s requested.
        Host.waitFor { c.all("onTick").size >= 2 }
        skegn.stopRecordByJs()
        Host.waitFor { c.has("onResult") }
        assertTrue(c.has("onRecordEnd"))
        val duration = ((JSON.parse(c.arg("onResult") as String) as UTSJSONObject)["duration"] as Number).toDouble()
        assertTrue("$duration", duration in 0.4..5.0)
    }

    @Test
    fun cancelRecordGivesNoResult() {
        ready()
        record(60000)
        Host.waitFor { c.has("onRecording") }
        skegn.cancelRecordByJs()
        // Cancel brings the status back to 1 at once. The idle second that follows shows that
        // neither onRecordEnd nor onResult arrives.
        assertEquals(1, skegn.getEngineStatusByJs())
        Host.idle(1000)
        assertFalse(c.has("onRecordEnd") || c.has("onResult"))
    }

    @Test
    fun getLastRecordPath() {
        ready()
        record(200)
        // The path is known as soon as startRecord returns, before the 200 ms recording ends.
        assertEquals(File(dir, "take.wav").path, skegn.getLastRecordPathByJs())
    }

    @Test
    fun startPlayPlaysTheRecordingToTheEnd() {
        ready()
        record(400)
        Host.waitFor { c.has("onResult") }
        val path = skegn.getLastRecordPathByJs()
        // Registers a 400 ms duration for the recorded path, so the shadow player can prepare it
        // and play it through to completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(400, 0))
        c.seen.clear()
        play(path)
        Host.waitFor { c.has("onPlayEnd") }
        assertEquals("onStart", c.seen.first().first)
        assertTrue(c.has("onTick"))
    }

    @Test
    fun stopPlay() {
        // A 60 s file, so within the idle second after stopPlay no onPlayEnd or tick may follow
        // onStart.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/long.wav"), ShadowMediaPlayer.MediaInfo(60000, 0))
        play("/sdcard/long.wav")
        skegn.stopPlayByJs()
        Host.idle(1000)
        assertEquals(listOf("onStart"), c.seen.map { it.first })
    }

    @Test
    fun deleteEngineReturnsToNotStarted() {
        ready()
        skegn.deleteEngineByJs()
        assertEquals(0, skegn.getEngineStatusByJs())
        record(200)
        // After delete, startRecord fails through onStartFail with engine_not_started, just as it
        // does before any init.
        assertEquals("engine_not_started", c.arg("onStartFail"))
    }

    @Test
    fun startRecordBeforeInitEngineFails() {
        grantMicrophone()
        record(200)
        assertEquals("engine_not_started", c.arg("onStartFail"))
        assertEquals(0, skegn.getEngineStatusByJs())
    }

    @Test
    fun refusedMicrophonePermission() {
        skegn.requestPermissionByJs(RequestPermissionOptionJSONObject().apply {
            permissions = _uA(Manifest.permission.RECORD_AUDIO); onGrant = c.cb("grant"); onDenied = c.cb("denied")
        })
        // No permission was granted, so onDenied gets false and the refused RECORD_AUDIO entry.
        // Init still runs, and the recording then fails with record_permission_denied.
        val (granted, refused) = c.all("denied").single()
        assertEquals(false, granted)
        assertEquals(Manifest.permission.RECORD_AUDIO, ((refused as List<*>).single() as RequestPermissionJSONObject).permission)
        init()
        record(200)
        assertEquals("record_permission_denied", c.arg("onStartFail"))
    }

    @Test
    fun emptyAppKeyIsRefused() {
        init(key = "")
        // An empty appKey fails through onFailed and leaves the status at 0.
        assertEquals("app_key_empty", c.arg("onFailed"))
        assertEquals(0, skegn.getEngineStatusByJs())
    }

    @Test
    fun startPlayOnMissingFileFails() {
        play(File(dir, "missing.wav").path)
        // The failure text names the missing file, and onStart never fires.
        assertTrue(c.arg("onStartFail") as String, (c.arg("onStartFail") as String).contains("missing.wav"))
        assertFalse(c.has("onStart"))
    }

    @Test
    fun replacedOrCancelledRecordingStopsAndReportsNothingMore() {
        ready()
        val first = Calls()
        record(60000, "first.wav", first)
        Host.waitFor { first.has("onTick") }
        // Starting a second recording replaces the first. After 300 ms of real time the size of
        // first.wav is taken, and it must not grow through the rest of the test.
        record(60000, "second.wav")
        Thread.sleep(300)
        val size = File(dir, "first.wav").length()
        first.seen.clear()
        Host.waitFor { c.all("onTick").size >= 2 }
        // The second recording is cancelled only after two ticks, so it is known to be running
        // when it is stopped.
        skegn.cancelRecordByJs()
        // Cleared after the cancel, so only callbacks that arrive later make the final check fail.
        c.seen.clear()
        Thread.sleep(300)
        Host.idle(1000)
        assertEquals(size, File(dir, "first.wav").length())
        assertTrue("${first.seen} ${c.seen}", first.seen.isEmpty() && c.seen.isEmpty())
    }
}
