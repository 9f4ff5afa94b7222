/*
 * Holds reported values: network, adType, wakingT, casV, appV, totalTh, each thread's name, state
 * and stack lines, and log lines.
 */
package com.cleversolutions.internal

class ANRInfo(
    val network: String,
    val adType: Int,
    val wakingT: Int,
    val casV: String,
    val appV: String,
    val totalTh: Int,
    val threads: ArrayList<ANRThreadInfo>,
    val log: Array<String>
) {
    class ANRThreadInfo(
        val name: String,
        val state: String,
        val stack: Array<String>
    )
}
