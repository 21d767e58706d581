package uts.sdk.modules.bldlna

/**
 * Single-method callback that receives error text and returns nothing.
 */
interface ErrorCallback {
  fun invoke(errText: String)
}
