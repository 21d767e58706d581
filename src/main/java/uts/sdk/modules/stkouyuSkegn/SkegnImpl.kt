/*
 * Records microphone audio into a WAV file on a worker thread, then has EvaluationEngine score
 * that file, and plays files back with MediaPlayer. Only the current Recording and the current
 * MediaPlayer are live. Each callback that is posted or scheduled checks by identity that its
 * recording or player is still current, so cancelRecord, stopPlay or a new start silences earlier
 * work. status moves from 0 to 1 on initEngine, to 2 when recording starts, to 3 when recording
 * ends, and back to 1 on the result or on a cancel. deleteEngine returns it to 0.
 */
package uts.sdk.modules.stkouyuSkegn

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import java.io.File
import java.io.RandomAccessFile
import org.json.JSONObject
import skegn.engine.EngineException
import skegn.engine.EvaluationEngine

/**
 * Records 16-bit PCM from the microphone into a WAV file, has the engine evaluate it, and plays
 * recordings with MediaPlayer. Callbacks run on the main thread; times are in milliseconds.
 */
open class SkegnImpl : Skegn {
    companion object {
        const val STATUS_NOT_STARTED = 0
        const val STATUS_READY = 1
        const val STATUS_RECORDING = 2
        const val STATUS_EVALUATING = 3
        private const val PLAY_TICK_MS = 100L
    }

    /**
     * One instance per startRecord. Both flags are volatile because the main thread sets them
     * while the worker thread polls them.
     */
    private class Recording(val option: StartRecordOption) {
        @Volatile var stopped = false
        @Volatile var cancelled = false
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var engine: EvaluationEngine? = null
    /**
     * Volatile because it is written on the main thread and read through getEngineStatus from any
     * thread.
     */
    @Volatile private var status = STATUS_NOT_STARTED
    @Volatile private var recording: Recording? = null
    /**
     * Set as soon as a recording starts, so it points at that file even if the recording is later
     * cancelled.
     */
    private var lastRecordPath = ""
    private var player: MediaPlayer? = null

    /**
     * getUniActivity()!! throws if no activity has been set. A grant always reports an empty
     * refused list.
     */
    override fun requestPermission(option: RequestPermissionOption) {
        UTSAndroid.requestSystemPermission(
            UTSAndroid.getUniActivity()!!,
            option.permissions,
            { _, _ -> option.onGrant(true, UTSArray()) },
            { _, denied ->
                val refused = UTSArray<RequestPermissionJSONObject>()
                denied.forEach { refused.push(RequestPermissionJSONObject(it)) }
                option.onDenied(false, refused)
            }
        )
    }

    /**
     * On an EngineException, the engine field and the status keep their earlier values, so an
     * engine created before stays usable. Other exceptions propagate.
     */
    override fun initEngine(option: InitEngineOption) {
        option.onStart()
        try {
            engine = EvaluationEngine(option.appKey, option.secretKey, option.userId)
            status = STATUS_READY
            option.onSuccess()
        } catch (e: EngineException) {
            option.onFailed(e.errId)
        }
    }

    override fun startRecord(option: StartRecordOption) {
        // Any running recording is cancelled silently first, so at most one recording is ever
        // current.
        cancelRecord()
        // A local copy, so the worker keeps evaluating with this engine even if deleteEngine
        // clears the field meanwhile.
        val engine = this.engine
        if (engine == null) {
            option.onStartFail("engine_not_started")
            return
        }
        val context = UTSAndroid.getAppContext()
        if (context == null || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            option.onStartFail("record_permission_denied")
            return
        }
        val rate = option.sampleRate.toInt()
        // Only a channel of exactly 2 gives stereo. Any other value, including the default 0,
        // records mono.
        val channels = if (option.channel.toInt() == 2) 2 else 1
        val config = if (channels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        val record: AudioRecord
        val chunk: Int
        try {
            val minBuffer = AudioRecord.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT)
            // A positive chunkSize is used as given, for example 8000 bytes, which is 250 ms at 16
            // kHz mono. Otherwise the chunk is the larger of the platform minimum and 1024; if
            // getMinBufferSize returns a negative error code, that gives 1024.
            chunk = if (option.chunkSize.toInt() > 0) option.chunkSize.toInt() else maxOf(minBuffer, 1024)
            // The buffer is never smaller than one chunk, so a single read can fill the whole byte
            // array.
            record = AudioRecord(MediaRecorder.AudioSource.MIC, rate, config, AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer, chunk))
            record.startRecording()
        } catch (e: Exception) {
            option.onStartFail("record_start_failed")
            return
        }
        val file = File(option.recordDirPath, option.recordName)
        file.parentFile?.mkdirs()
        lastRecordPath = file.path
        val run = Recording(option)
        recording = run
        status = STATUS_RECORDING
        option.onStart()
        Thread {
            record(run, record, file, rate, channels, chunk)
            // A cancelled or superseded run is never evaluated and reports nothing further.
            if (run.cancelled || recording !== run) {
                return@Thread
            }
            mainHandler.post {
                if (recording === run) {
                    status = STATUS_EVALUATING
                    option.onRecordEnd()
                }
            }
            // Evaluation blocks this worker thread, not the main thread. Any exception becomes a
            // JSON string with an error field, so onResult always receives a string.
            val result = try {
                engine.evaluate(file.path, option.request)
            } catch (e: Exception) {
                JSONObject().put("error", e.message ?: "evaluation failed").toString()
            }
            mainHandler.post {
                if (recording === run) {
                    // Clearing the recording here means a later stopRecord or cancelRecord has
                    // nothing to act on.
                    recording = null
                    status = STATUS_READY
                    option.onResult(result)
                }
            }
        }.start()
    }

    /** Writes the audio into a WAV file until stopped or the duration is reached, reporting progress. */
    private fun record(run: Recording, record: AudioRecord, file: File, rate: Int, channels: Int, chunk: Int) {
        val option = run.option
        val totalMs = option.duration.toLong()
        val intervalMs = option.durationInterval.toLong()
        // 16-bit samples are 2 bytes each. At 16000 Hz mono this gives 32.0 bytes per ms.
        val bytesPerMs = rate * channels * 2 / 1000.0
        val buffer = ByteArray(chunk)
        var dataBytes = 0L
        var nextTickMs = intervalMs
        RandomAccessFile(file, "rw").use { out ->
            out.setLength(0)
            // Reserves the 44-byte header, which is overwritten at the end once the data length is
            // known.
            out.write(ByteArray(44))
            try {
                // The loop ends on stopRecord, on a negative read (an AudioRecord error code), or
                // once the duration is reached.
                while (!run.stopped) {
                    val read = record.read(buffer, 0, buffer.size)
                    if (read < 0) {
                        break
                    }
                    out.write(buffer, 0, read)
                    dataBytes += read
                    val currentMs = (dataBytes / bytesPerMs).toLong()
                    mainHandler.post { if (recording === run) option.onRecording(currentMs, totalMs) }
                    // The inner loop catches up when one chunk spans several intervals. For
                    // example, with a 500 ms interval, chunks ending at 250 and 500 ms give one
                    // tick, at 500. A single 1200 ms chunk gives ticks at 500 and 1000. Ticks
                    // never pass totalMs, and an interval of 0 disables them.
                    while (intervalMs > 0 && nextTickMs <= currentMs && nextTickMs <= totalMs) {
                        val tickMs = nextTickMs
                        mainHandler.post { if (recording === run) option.onTick(tickMs, totalMs) }
                        nextTickMs += intervalMs
                    }
                    // A duration of 0 means no limit; recording then runs until stopRecord.
                    if (totalMs > 0 && currentMs >= totalMs) {
                        break
                    }
                }
            } finally {
                // The recorder is released even if writing the file throws.
                record.stop()
                record.release()
            }
            out.seek(0)
            out.write(wavHeader(dataBytes, rate, channels))
        }
    }

    /**
     * Builds the canonical 44-byte PCM WAV header. The RIFF size is 36 plus the data length. The
     * fmt chunk is 16 bytes with format 1, and the byte rate is rate*channels*2, which is 32000
     * for 16 kHz mono. Block align is channels*2, and samples are 16 bits.
     */
    private fun wavHeader(dataBytes: Long, rate: Int, channels: Int): ByteArray {
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt((36 + dataBytes).toInt()).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
        header.putInt(rate).putInt(rate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
        header.put("data".toByteArray()).putInt(dataBytes.toInt())
        return header.array()
    }

    override fun stopRecord() {
        // Only raises the flag. The worker exits after its current read finishes, then evaluates
        // as usual, so onRecordEnd and onResult still follow.
        recording?.stopped = true
    }

    /**
     * Clearing recording makes every callback this run has already posted drop itself. Status is
     * ready at once, while the worker still finishes its read and closes the file.
     */
    override fun cancelRecord() {
        val run = recording ?: return
        run.cancelled = true
        run.stopped = true
        recording = null
        status = STATUS_READY
    }

    override fun startPlay(option: PlayOption) {
        // Any earlier player is stopped first, so its completion listener and tick loop go quiet.
        stopPlay()
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(option.path)
            // prepare is synchronous. If setDataSource or prepare fails, the player is released
            // and no start callback fires.
            mediaPlayer.prepare()
        } catch (e: Exception) {
            mediaPlayer.release()
            option.onStartFail("cannot play ${option.path}: ${e.message ?: e}")
            return
        }
        player = mediaPlayer
        // The identity check keeps a player that was replaced or stopped from reporting an end.
        mediaPlayer.setOnCompletionListener {
            if (player === mediaPlayer) {
                stopPlay()
                option.onPlayEnd()
            }
        }
        mediaPlayer.start()
        option.onStart()
        // Reports position and duration every 100 ms. It stops rescheduling itself once this
        // player is no longer current.
        val tick = object : Runnable {
            override fun run() {
                if (player === mediaPlayer) {
                    option.onTick(mediaPlayer.currentPosition, mediaPlayer.duration)
                    mainHandler.postDelayed(this, PLAY_TICK_MS)
                }
            }
        }
        mainHandler.postDelayed(tick, PLAY_TICK_MS)
    }

    override fun stopPlay() {
        val mediaPlayer = player ?: return
        // Cleared before stopping, so the tick and the completion listener already see this player
        // as gone.
        player = null
        try {
            mediaPlayer.stop()
        } catch (_: IllegalStateException) {
        }
        mediaPlayer.release()
    }

    override fun getEngineStatus(): Number {
        return status
    }

    override fun getLastRecordPath(): String {
        return lastRecordPath
    }

    /**
     * Cancels any recording and playback first, so no callback of theirs fires after the engine is
     * dropped.
     */
    override fun deleteEngine() {
        cancelRecord()
        stopPlay()
        engine = null
        status = STATUS_NOT_STARTED
    }
}
