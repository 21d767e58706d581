package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * The engine's settings, in the order that SkegnByJsProxy passes them.
 */
open class InitEngineOption(
    open var engineType: String,
    open var languages: UTSArray<String>,
    open var serverAddress: String,
    open var sdkCfgAddr: String,
    open var connectTimeout: Number,
    open var serverTimeout: Number,
    open var nativeResourcePath: String,
    open var nativeCNResourcePath: String,
    open var isVADEnabled: Boolean,
    open var isSDKLogEnabled: Boolean,
    open var logLevel: Number,
    open var autoDetectNetwork: Boolean,
    open var provisionPath: String,
    open var isOutputLog: Boolean,
    open var customized_avaudiosession: Boolean,
    open var appKey: String,
    open var secretKey: String,
    open var userId: String,
    open var onStart: () -> Unit,
    open var onSuccess: () -> Unit,
    open var onFailed: (errId: String) -> Unit
) : UTSObject()
