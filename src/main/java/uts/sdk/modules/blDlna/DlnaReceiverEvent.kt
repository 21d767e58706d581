/*
 * Holds one receiver event as a UTS object, pairing an event type string with the current
 * DlnaReceiverStatus and, when given, the status before it and a message.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DlnaReceiverEvent : UTSObject {
    @JsonNotNull
    open var type: String;
    @JsonNotNull
    open var status: DlnaReceiverStatus;
    /**
     * Defaults to null when the caller omits it; only type and status are marked JsonNotNull.
     */
    open var prevStatus: DlnaReceiverStatus?;
    open var message: String?;

    constructor(
        type: String,
        status: DlnaReceiverStatus,
        prevStatus: DlnaReceiverStatus? = null,
        message: String? = null,
    ) : super() {
        this.type = type;
        this.status = status;
        this.prevStatus = prevStatus;
        this.message = message;
    }
}
