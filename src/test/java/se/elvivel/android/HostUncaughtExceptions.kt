package se.elvivel.android

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Test host setup: a device's runtime always has a default uncaught-exception handler, which Crashlytics
 * hands a background thread's exception to; the test JVM has none, so Crashlytics ends the whole test run
 * instead. Under Robolectric two of Firebase's own background threads fail at every start (a VerifyError in
 * Analytics' bytecode, a null binder for the sessions service), so the runner logs such exceptions, as a
 * device logs a crashed process, and the tests go on.
 */
class HostUncaughtExceptions : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught exception in thread ${thread.name}:")
            e.printStackTrace()
        }
    }
}
