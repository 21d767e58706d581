/*
 * Callback passed a single string value, implementable by a lambda.
 */
package uts.sdk.modules.bldlna

fun interface StringCallback {
  fun invoke(value: String)
}
