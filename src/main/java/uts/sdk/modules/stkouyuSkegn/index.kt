/*
 * Creates a SkegnImpl behind SkegnByJsProxy, registers it with UTSBridge, and returns the id.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSBridge

fun createSkegnByJs(): Int {
    return UTSBridge.registerJavaScriptClassInstance(SkegnByJsProxy(SkegnImpl()));
}
