// Stand-in for Firebase Performance Monitoring's Trace and HttpMetric (not served here): the members the
// app calls. Each records its attributes and its start/stop times in memory.
package com.google.firebase.perf.metrics

import java.net.URL

class Trace internal constructor(val name: String) {
    private val attributes = HashMap<String, String>()
    var startTimeNanos = 0L
        private set
    var stopTimeNanos = 0L
        private set

    /**
     * Nothing is checked here. Firebase Performance drops attributes beyond five per trace, and
     * names or values that are too long, while this map keeps them all.
     */
    fun putAttribute(attribute: String, value: String) { attributes[attribute] = value }
    fun getAttribute(attribute: String): String? = attributes[attribute]
    fun start() { startTimeNanos = System.nanoTime() }
    fun stop() { stopTimeNanos = System.nanoTime() }
}

class HttpMetric internal constructor(val url: URL, val httpMethod: String) {
    private val attributes = HashMap<String, String>()
    var responsePayloadSize = -1L
        private set
    var httpResponseCode = 0
        private set
    var startTimeNanos = 0L
        private set
    var stopTimeNanos = 0L
        private set

    fun putAttribute(attribute: String, value: String) { attributes[attribute] = value }
    fun getAttribute(attribute: String): String? = attributes[attribute]
    fun setResponsePayloadSize(bytes: Long) { responsePayloadSize = bytes }
    fun setHttpResponseCode(responseCode: Int) { httpResponseCode = responseCode }
    fun start() { startTimeNanos = System.nanoTime() }
    fun stop() { stopTimeNanos = System.nanoTime() }
}
