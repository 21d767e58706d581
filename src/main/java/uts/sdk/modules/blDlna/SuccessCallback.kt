package uts.sdk.modules.bldlna

/**
 * Single-method callback with no arguments that signals completion only.
 */
interface SuccessCallback {
  fun invoke()
}
