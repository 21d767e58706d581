/*
 * Holds the engine settings as an untyped object, whose fields the caller may leave at their
 * defaults.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * This is the untyped counterpart of InitEngineOption. Settings the caller leaves out are empty,
 * zero or false.
 */
open class InitEngineOptionJSONObject : UTSJSONObject() {
    /**
     * Only appKey, secretKey and userId reach EvaluationEngine in SkegnImpl.initEngine.
     */
    open var engineType: String = ""
    open var languages: UTSArray<String> = UTSArray()
    open var serverAddress: String = ""
    open var sdkCfgAddr: String = ""
    open var connectTimeout: Number = 0
    open var serverTimeout: Number = 0
    open var nativeResourcePath: String = ""
    open var nativeCNResourcePath: String = ""
    open var isVADEnabled: Boolean = false
    open var isSDKLogEnabled: Boolean = false
    open var logLevel: Number = 0
    open var autoDetectNetwork: Boolean = false
    open var provisionPath: String = ""
    open var isOutputLog: Boolean = false
    open var customized_avaudiosession: Boolean = false
    open var appKey: String = ""
    open var secretKey: String = ""
    open var userId: String = ""
    /**
     * The three callbacks have no default. Reading one before it is set throws
     * UninitializedPropertyAccessException, so the caller must set all three.
     */
    open lateinit var onStart: UTSCallback
    open lateinit var onSuccess: UTSCallback
    open lateinit var onFailed: UTSCallback
}
