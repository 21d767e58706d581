/*
 * Argument-less callback that a lambda can implement through SAM conversion.
 */
package uts.sdk.modules.bldlna

fun interface SuccessCallback {
  fun invoke()
}
