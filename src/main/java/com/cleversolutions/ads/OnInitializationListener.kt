/*
 * Receives the SDK start result and an optional error text.
 */
package com.cleversolutions.ads

interface OnInitializationListener {
    fun onInitialized(success: Boolean, error: String?)
}
