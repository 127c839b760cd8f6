// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served here): the
// members the app calls. Traces and HTTP metrics measure and keep their values in memory; there is no
// Performance backend here, so nothing is sent.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace
import java.net.URL

class FirebasePerformance private constructor() {
    fun newTrace(traceName: String): Trace = Trace(traceName)

    fun newHttpMetric(url: URL, httpMethod: String): HttpMetric = HttpMetric(url, httpMethod)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
