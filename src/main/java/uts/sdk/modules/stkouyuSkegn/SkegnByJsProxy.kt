/*
 * Lets JS-side callers drive a Skegn instance held in __instance. Methods taking a JSONObject
 * option rebuild the matching typed option by copying its fields positionally and wrapping each JS
 * callback in a Kotlin lambda that forwards the same arguments; the rest forward directly and pass
 * return values through. No state beyond the wrapped instance is kept, so call order such as
 * initializing before recording is left to Skegn.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray

open class SkegnByJsProxy {
    /**
     * Set in the only constructor, so every method may read it without an uninitialized-lateinit
     * failure.
     */
    open lateinit var __instance: Skegn;

    constructor(ins: Skegn) {
        this.__instance = ins;
    }

    /**
     * onGrant and onDenied are wrapped separately; each receives the success flag and the refused
     * permission list exactly as Skegn reports them.
     */
    open fun requestPermissionByJs(option: RequestPermissionOptionJSONObject): Unit {
        this.__instance.requestPermission(RequestPermissionOption(
            option.permissions,
            { success: Boolean, refusedPermissions: UTSArray<RequestPermissionJSONObject> ->
                option.onGrant(success, refusedPermissions);
            },
            { success: Boolean, refusedPermissions: UTSArray<RequestPermissionJSONObject> ->
                option.onDenied(success, refusedPermissions);
            }
        ));
    }

    /**
     * Arguments must match InitEngineOption's constructor order; swapping two fields of the same
     * type would still compile but hand Skegn the wrong values.
     */
    open fun initEngineByJs(option: InitEngineOptionJSONObject): Unit {
        this.__instance.initEngine(InitEngineOption(
            option.engineType,
            option.languages,
            option.serverAddress,
            option.sdkCfgAddr,
            option.connectTimeout,
            option.serverTimeout,
            option.nativeResourcePath,
            option.nativeCNResourcePath,
            option.isVADEnabled,
            option.isSDKLogEnabled,
            option.logLevel,
            option.autoDetectNetwork,
            option.provisionPath,
            option.isOutputLog,
            option.customized_avaudiosession,
            option.appKey,
            option.secretKey,
            option.userId,
            { -> option.onStart(); },
            { -> option.onSuccess(); },
            { errId: String -> option.onFailed(errId); }
        ));
    }

    /**
     * onPause, onTick and onRecording are optional on the JS object, so their wrappers use
     * ?.invoke and silently skip when absent; onStart, onStartFail, onRecordEnd and onResult are
     * called directly.
     */
    open fun startRecordByJs(option: StartRecordOptionJSONObject): Unit {
        this.__instance.startRecord(StartRecordOption(
            option.coreProvideType,
            option.isNeedSoundIntensity,
            option.audioType,
            option.sampleRate,
            option.channel,
            option.audioPath,
            option.recordDirPath,
            option.recordName,
            option.forceRecord,
            option.seek,
            option.ref_length,
            option.autoRetry,
            option.errIds,
            option.max_ogg_delay,
            option.compress,
            option.serverTimeout,
            option.duration,
            option.durationInterval,
            option.chunkSize,
            option.isVADEnabled,
            option.customized_sig_url,
            option.customized_sig,
            option.protocol,
            option.request,
            { -> option.onStart(); },
            { errId: String -> option.onStartFail(errId); },
            { -> option.onPause?.invoke(); },
            { current: Number, total: Number -> option.onTick?.invoke(current, total); },
            { current: Number, total: Number -> option.onRecording?.invoke(current, total); },
            { -> option.onRecordEnd(); },
            { result: String -> option.onResult(result); }
        ));
    }

    open fun stopRecordByJs(): Unit {
        this.__instance.stopRecord();
    }

    open fun cancelRecordByJs(): Unit {
        this.__instance.cancelRecord();
    }

    /**
     * Only onTick is optional here, so playback progress is dropped when no tick handler is
     * supplied.
     */
    open fun startPlayByJs(option: PlayOptionJSONObject): Unit {
        this.__instance.startPlay(PlayOption(
            option.path,
            { -> option.onStart(); },
            { errText: String -> option.onStartFail(errText); },
            { -> option.onPlayEnd(); },
            { current: Number, total: Number -> option.onTick?.invoke(current, total); }
        ));
    }

    open fun stopPlayByJs(): Unit {
        this.__instance.stopPlay();
    }

    open fun getEngineStatusByJs(): Number {
        return this.__instance.getEngineStatus();
    }

    /**
     * Returns whatever path Skegn reports, with no check here.
     */
    open fun getLastRecordPathByJs(): String {
        return this.__instance.getLastRecordPath();
    }

    open fun deleteEngineByJs(): Unit {
        this.__instance.deleteEngine();
    }
}
