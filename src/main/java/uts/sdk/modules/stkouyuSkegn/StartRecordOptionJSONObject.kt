/*
 * Holds the untyped recording request. Of its settings, SkegnImpl reads only sampleRate, channel,
 * recordDirPath, recordName, duration, durationInterval, chunkSize and request, plus the
 * callbacks.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * This is the untyped counterpart of StartRecordOption. Settings the caller leaves out are empty,
 * zero or false; onPause, onTick and onRecording may be left out too.
 */
open class StartRecordOptionJSONObject : UTSJSONObject() {
    open var coreProvideType: String = ""
    open var isNeedSoundIntensity: Boolean = false
    open var audioType: String = ""
    open var sampleRate: Number = 0
    /**
     * The default 0 records mono in SkegnImpl; only 2 selects stereo.
     */
    open var channel: Number = 0
    open var audioPath: String = ""
    open var recordDirPath: String = ""
    open var recordName: String = ""
    open var forceRecord: Boolean = false
    open var seek: Number = 0
    open var ref_length: Number = 0
    open var autoRetry: Boolean = false
    open var errIds: UTSArray<String> = UTSArray()
    open var max_ogg_delay: Number = 0
    open var compress: Boolean = false
    open var serverTimeout: Number = 0
    /**
     * 0 means recording runs until stopRecord or cancelRecord.
     */
    open var duration: Number = 0
    /**
     * 0 means no onTick at all.
     */
    open var durationInterval: Number = 0
    /**
     * 0 lets SkegnImpl derive the chunk from the platform minimum buffer size.
     */
    open var chunkSize: Number = 0
    open var isVADEnabled: Boolean = false
    open var customized_sig_url: String = ""
    open var customized_sig: String = ""
    open var protocol: String = ""
    /**
     * Passed as-is to the engine's evaluate call.
     */
    open var request: UTSJSONObject = UTSJSONObject()
    /**
     * Reading a lateinit callback before it is set throws UninitializedPropertyAccessException, so
     * these four must be set.
     */
    open lateinit var onStart: UTSCallback
    open lateinit var onStartFail: UTSCallback
    /**
     * These three callbacks are optional and may stay null.
     */
    open var onPause: UTSCallback? = null
    open var onTick: UTSCallback? = null
    open var onRecording: UTSCallback? = null
    open lateinit var onRecordEnd: UTSCallback
    open lateinit var onResult: UTSCallback
}
