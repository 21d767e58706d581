package uts.sdk.modules.stkouyuSkegn

/**
 * Speech evaluation: records from the microphone, has the engine score the recording, and plays
 * recordings back. Outcomes arrive through the callbacks in each option object.
 */
interface Skegn {
    fun requestPermission(option: RequestPermissionOption)
    fun initEngine(option: InitEngineOption)
    fun startRecord(option: StartRecordOption)
    fun stopRecord()
    fun cancelRecord()
    fun startPlay(option: PlayOption)
    fun stopPlay()
    fun getEngineStatus(): Number
    fun getLastRecordPath(): String
    fun deleteEngine()
}
