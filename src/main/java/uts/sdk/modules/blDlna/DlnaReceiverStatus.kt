/*
 * Holds a snapshot of one receiver as a UTS object. Device id, connection flag, mode, transport
 * state and update time are always set and marked JsonNotNull. Playback position, duration,
 * volume, mute and end flags may be null.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaReceiverStatus : UTSObject {
    @JsonNotNull
    open var deviceId: String;
    @JsonNotNull
    open var connected: Boolean;
    @JsonNotNull
    open var mode: String;
    @JsonNotNull
    open var transportState: String;
    /**
     * These five optional fields default to null, so a snapshot built without them holds null
     * rather than zero or false.
     */
    open var positionSec: Number?;
    open var durationSec: Number?;
    open var volume: Number?;
    open var muted: Boolean?;
    open var ended: Boolean?;
    @JsonNotNull
    open var updatedAt: Number;

    /**
     * The connected parameter defaults to false but comes before mode, transportState and
     * updatedAt, which have no default. Callers that skip connected must therefore pass the later
     * arguments by name.
     */
    constructor(
        deviceId: String,
        connected: Boolean = false,
        mode: String,
        transportState: String,
        positionSec: Number? = null,
        durationSec: Number? = null,
        volume: Number? = null,
        muted: Boolean? = null,
        ended: Boolean? = null,
        updatedAt: Number,
    ) : super() {
        this.deviceId = deviceId;
        this.connected = connected;
        this.mode = mode;
        this.transportState = transportState;
        this.positionSec = positionSec;
        this.durationSec = durationSec;
        this.volume = volume;
        this.muted = muted;
        this.ended = ended;
        this.updatedAt = updatedAt;
    }
}
