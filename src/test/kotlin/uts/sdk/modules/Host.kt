package uts.sdk.modules

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

/** The host's part in the tests: an activity for the runtime stand-in, and the callbacks it hands in. */
object Host {
    fun start(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> instance(id: Int): T = UTSBridge.getJavaScriptClassInstance(id) as T

    /** Runs the main looper (and its clock) until the condition holds. */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(100)
        }
    }

    /** The device joins a Wi-Fi network. */
    fun joinWifi(ssid: String, rssi: Int) {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(rssi)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** The microphone hears a 440 Hz tone of amplitude 8000, 16-bit mono at 16 kHz, in real time. */
    fun hearTone() = ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
        var n = 0L
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            for (i in 0 until size / 2) {
                val s = (8000 * sin(2 * Math.PI * 440 * n++ / 16000)).toInt()
                data[offset + 2 * i] = s.toByte()
                data[offset + 2 * i + 1] = (s shr 8).toByte()
            }
            Thread.sleep(size / 32L)
            return size
        }
    } }

    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(20)
    }
}

/** Records each callback's arguments under its name. */
class Calls {
    val seen = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    fun cb(name: String) = UTSCallback { args -> seen.add(name to args) }

    fun all(name: String) = seen.filter { it.first == name }.map { it.second }

    fun arg(name: String, index: Int = 0): Any? = all(name).firstOrNull()?.getOrNull(index)

    fun has(name: String) = seen.any { it.first == name }

    /** Hands onSuccess, onFail and onComplete of an options object to this recorder, then waits for onComplete. */
    fun <T : Any> call(options: T, invoke: (T) -> Unit) {
        seen.clear()
        for (name in listOf("onSuccess", "onFail", "onComplete")) {
            options.javaClass.getMethod("set" + name.substring(0, 1).uppercase() + name.substring(1), UTSCallback::class.java)
                .invoke(options, cb(name))
        }
        invoke(options)
        Host.waitFor { has("onComplete") }
    }
}
