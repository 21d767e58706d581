/*
 * Holds a typed playback request: the file path, plus the callbacks SkegnImpl.startPlay fires on
 * start, failure, end and every progress tick.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSObject

open class PlayOption(
    open var path: String,
    open var onStart: () -> Unit,
    open var onStartFail: (errText: String) -> Unit,
    open var onPlayEnd: () -> Unit,
    open var onTick: (current: Number, total: Number) -> Unit
) : UTSObject()
