// Stand-in for the speech-evaluation engine and its cloud scoring service, which no registry
// serves and which are not rebuilt here. It refuses empty keys as the service would, and answers
// with a JSON text computed from the request and the recorded audio.
package skegn.engine

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt
import org.json.JSONObject

class EngineException(val errId: String, message: String) : Exception(message)

class EvaluationEngine(appKey: String, secretKey: String, private val userId: String) {
    init {
        if (appKey.isEmpty()) throw EngineException("app_key_empty", "appKey is required")
        if (secretKey.isEmpty()) throw EngineException("secret_key_empty", "secretKey is required")
    }

    /** Scores a 16-bit PCM WAV file: its duration in seconds and a level of 0..100 from its samples. */
    fun evaluate(wavPath: String, request: Map<String, Any?>): String {
        val buf = ByteBuffer.wrap(File(wavPath).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        if (buf.limit() < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
            throw EngineException("audio_invalid", "not a WAV file: $wavPath")
        }
        var channels = 1
        var rate = 0
        var offset = 12
        var samples = 0L
        var sumSquares = 0.0
        while (offset + 8 <= buf.limit()) {
            val id = buf.getInt(offset)
            val size = buf.getInt(offset + 4)
            val body = offset + 8
            if (id == 0x20746d66) { // "fmt "
                channels = buf.getShort(body + 2).toInt()
                rate = buf.getInt(body + 4)
            } else if (id == 0x61746164) { // "data"
                var i = body
                while (i + 1 < minOf(body + size, buf.limit())) {
                    val s = buf.getShort(i).toDouble()
                    sumSquares += s * s
                    samples++
                    i += 2
                }
            }
            offset = body + size + (size and 1)
        }
        if (rate <= 0) throw EngineException("audio_invalid", "no format chunk: $wavPath")
        val rms = if (samples > 0) sqrt(sumSquares / samples) else 0.0
        return JSONObject()
            .put("userId", userId)
            .put("request", JSONObject(request))
            .put("duration", samples.toDouble() / channels / rate)
            .put("level", Math.round(rms / 32768 * 100).toInt())
            .toString()
    }
}
