/*
 * Callback receiving one error text; a lambda can implement it.
 */
package uts.sdk.modules.bldlna

fun interface ErrorCallback {
  fun invoke(errText: String)
}
