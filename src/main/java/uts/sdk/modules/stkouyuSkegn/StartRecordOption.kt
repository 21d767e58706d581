package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * One recording and its evaluation request, in the order that SkegnByJsProxy passes them. Times
 * are in milliseconds.
 */
open class StartRecordOption(
    open var coreProvideType: String,
    open var isNeedSoundIntensity: Boolean,
    open var audioType: String,
    open var sampleRate: Number,
    open var channel: Number,
    open var audioPath: String,
    open var recordDirPath: String,
    open var recordName: String,
    open var forceRecord: Boolean,
    open var seek: Number,
    open var ref_length: Number,
    open var autoRetry: Boolean,
    open var errIds: UTSArray<String>,
    open var max_ogg_delay: Number,
    open var compress: Boolean,
    open var serverTimeout: Number,
    open var duration: Number,
    open var durationInterval: Number,
    open var chunkSize: Number,
    open var isVADEnabled: Boolean,
    open var customized_sig_url: String,
    open var customized_sig: String,
    open var protocol: String,
    open var request: UTSJSONObject,
    open var onStart: () -> Unit,
    open var onStartFail: (errId: String) -> Unit,
    open var onPause: () -> Unit,
    open var onTick: (current: Number, total: Number) -> Unit,
    open var onRecording: (current: Number, total: Number) -> Unit,
    open var onRecordEnd: () -> Unit,
    open var onResult: (result: String) -> Unit
) : UTSObject()
