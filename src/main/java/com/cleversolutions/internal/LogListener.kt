/*
 * A single-method listener that receives each log message as text.
 */
package com.cleversolutions.internal

fun interface LogListener {
    fun onLog(message: String)
}
