/*
 * Converts thrown errors into DlnaFail values with numeric codes, parses JSON strings into
 * DlnaDevice and DlnaReceiverStatus, and turns successive receiver statuses into events. Listeners
 * are stored in top-level callback variables. emitReceiverStatus compares each new status with
 * lastReceiverStatus before calling receiverOnEvent. The initialized flag gates calls through
 * ensureInit, and createBlDlnaByJs wraps a new BlDlnaImpl for the JavaScript bridge.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.*
import io.dcloud.uts.JSON
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject

val UniErrorSubject: String = "bl-dlna"

fun createDlnaFail(errCode: Number, errMsg: String): DlnaFail {
    return BlDlnaFailImpl(
        errCode,
        errMsg
    );
}

var discoveryOnDeviceFound: ((device: DlnaDevice) -> Unit)? = null

var discoveryOnError: ((error: DlnaFail) -> Unit)? = null

var receiverOnEvent: ((event: DlnaReceiverEvent) -> Unit)? = null

/**
 * A string is returned as is; otherwise the value is read as a JSON object, and its message field
 * is preferred, then errMsg, then a fixed fallback.
 */
fun errorText(e: Any): String {
    if (UTSAndroid.`typeof`(e) == "string") {
        return e as String
    }
    val obj = e as UTSJSONObject
    val msg = obj.get("message")
    if (msg != null) {
        return msg as String
    }
    val errMsg = obj.get("errMsg")
    if (errMsg != null) {
        return errMsg as String
    }
    return "unknown error"
}

/**
 * Lowercase substrings are matched in a fixed order and the first hit wins, so "discovery timeout"
 * yields 90010004 because the discovery check runs before the timeout check; text matching nothing
 * gets 90010006.
 */
fun mapError(errText: String): DlnaFail {
    val text: String = errText.toLowerCase();
    if (text.indexOf("not initialized") >= 0) {
        return createDlnaFail(90010002, errText)
    }
    if (text.indexOf("device not selected") >= 0) {
        return createDlnaFail(90010003, errText)
    }
    if (text.indexOf("device not found") >= 0) {
        return createDlnaFail(90010001, errText)
    }
    if (text.indexOf("discovery") >= 0 || text.indexOf("ssdp") >= 0) {
        return createDlnaFail(90010004, errText)
    }
    if (text.indexOf("permission") >= 0 || text.indexOf("location") >= 0) {
        return createDlnaFail(90010009, errText)
    }
    if (text.indexOf("wifi not connected") >= 0) {
        return createDlnaFail(90010010, errText)
    }
    if (text.indexOf("timeout") >= 0) {
        return createDlnaFail(90010007, errText)
    }
    if (text.indexOf("soap") >= 0 || text.indexOf("avtransport") >= 0) {
        return createDlnaFail(90010005, errText)
    }
    return createDlnaFail(90010006, errText)
}

/**
 * Missing id, usn, st and location become empty strings, a missing friendlyName gets a fixed
 * fallback name, and the remaining fields stay null.
 */
fun parseDevice(json: String): DlnaDevice {
    val obj = JSON.parse(json) as UTSJSONObject;
    return DlnaDevice(
        id = obj.get("id") as String? ?: "",
        usn = obj.get("usn") as String? ?: "",
        st = obj.get("st") as String? ?: "",
        location = obj.get("location") as String? ?: "",
        friendlyName = obj.get("friendlyName") as String? ?: "未知设备",
        manufacturer = obj.get("manufacturer") as String?,
        modelName = obj.get("modelName") as String?,
        avTransportControlURL = obj.get("avTransportControlURL") as String?,
        renderingControlURL = obj.get("renderingControlURL") as String?
    );
}

/**
 * Rounds before converting, so 2.7 becomes 3 rather than 2.
 */
fun toInt(value: Number): Int {
    return Math.round(value).toInt();
}

fun toDouble(value: Number): Double {
    return value.toDouble();
}
fun parseReceiverStatus(json: String): DlnaReceiverStatus {
    val obj = JSON.parse(json) as UTSJSONObject;
    // The five required fields are cast directly, so a missing one makes the parse throw; any mode
    // other than "subscribe" is stored as "poll".
    val status = DlnaReceiverStatus(
        deviceId = obj.get("deviceId") as String,
        connected = obj.get("connected") as Boolean,
        mode = if (obj.get("mode") as String == "subscribe") "subscribe" else "poll",
        transportState = obj.get("transportState") as String,
        updatedAt = obj.get("updatedAt") as Number
    );
    // Optional fields are copied only when present, and the others keep their constructor
    // defaults.
    if (obj.get("positionSec") != null) {
        status.positionSec = obj.get("positionSec") as Number
    }
    if (obj.get("durationSec") != null) {
        status.durationSec = obj.get("durationSec") as Number
    }
    if (obj.get("volume") != null) {
        status.volume = obj.get("volume") as Number
    }
    if (obj.get("muted") != null) {
        status.muted = obj.get("muted") as Boolean
    }
    if (obj.get("ended") != null) {
        status.ended = obj.get("ended") as Boolean
    }
    return status
}

var lastReceiverStatus: DlnaReceiverStatus? = null

/**
 * Only one event name is returned, chosen by priority: connection changes beat ENDED, which beats
 * a transport-state change, which beats position. Positions 10 then 11 give PROGRESS, 10 then 13
 * or 10 then 7 give SEEKED, and equal positions give null.
 */
fun diffReceiverEvent(prev: DlnaReceiverStatus?, next: DlnaReceiverStatus): String? {
    if (prev == null) {
        return "STATUS_CHANGED"
    }
    if (!next.connected && prev.connected) {
        return "DISCONNECTED"
    }
    if (next.connected && !prev.connected) {
        return "RECONNECTED"
    }
    if (next.ended == true) {
        return "ENDED"
    }
    if (next.transportState != prev.transportState) {
        return "STATUS_CHANGED"
    }
    val prevPos = prev.positionSec ?: 0
    val nextPos = next.positionSec ?: 0
    // A jump of two seconds or more counts as a seek rather than normal playback progress
    if (Math.abs(nextPos - prevPos) >= 2) {
        return "SEEKED"
    }
    if (!numberEquals(nextPos, prevPos)) {
        return "PROGRESS"
    }
    return null
}

/**
 * The stored status is replaced even when no event fires or no listener is set, so each diff
 * compares against the latest status seen.
 */
fun emitReceiverStatus(status: DlnaReceiverStatus) {
    val eventType = diffReceiverEvent(lastReceiverStatus, status)
    if (eventType !== null && receiverOnEvent != null) {
        val event = DlnaReceiverEvent(eventType, status)
        if (lastReceiverStatus != null) {
            event.prevStatus = lastReceiverStatus!!
        }
        receiverOnEvent!!(event)
    }
    lastReceiverStatus = status
}

var initialized = false

/**
 * Reports the same 90010002 code that mapError gives for "not initialized" text, and callers stop
 * when this returns false.
 */
fun ensureInit(fail: ((error: DlnaFail) -> Unit)?): Boolean {
    if (initialized) {
        return true
    }
    fail?.invoke(createDlnaFail(90010002, "not initialized"));
    return false
}

fun runComplete(complete: ((res: Any) -> Unit)?, result: Any) {
    complete?.invoke(result);
}

var logEnabled: Boolean = false

fun createBlDlna(): BlDlna {
    return BlDlnaImpl();
}

/**
 * Returns the integer handle that UTSBridge assigns to the registered proxy; each call wraps a new
 * instance.
 */
fun createBlDlnaByJs(): Int {
    return UTSBridge.registerJavaScriptClassInstance(BlDlnaByJsProxy(createBlDlna()));
}
