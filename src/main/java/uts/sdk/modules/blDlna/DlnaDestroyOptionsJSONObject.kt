/*
 * Script-side form of the destroy options, where each callback is an optional UTSCallback that the
 * proxy wraps into typed lambdas.
 */
package uts.sdk.modules.blDlna

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

@Suppress("INAPPLICABLE_JVM_NAME")
open class DlnaDestroyOptionsJSONObject : UTSJSONObject() {
	@get:JvmName("getOnSuccess")
    open var onSuccess: UTSCallback? = null
	@get:JvmName("getOnFail")
    open var onFail: UTSCallback? = null
	@get:JvmName("getOnComplete")
    open var onComplete: UTSCallback? = null
}
