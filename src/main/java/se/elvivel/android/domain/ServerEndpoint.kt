/*
 * Holds the API and WebSocket URLs in use, loading them in init from per-user preferences with
 * built-in defaults. setEndpointsForCountry stores new values and applies them only when storing
 * succeeds and the debug forcing flag is off. clearFromSharedPreferences and
 * disableEndpointForcing change what is stored and what is in memory. forceEndpoints only records
 * a message and changes nothing. The exceptions set collects URLs passed to addException.
 */
package se.elvivel.android.domain

import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArraySet
import se.mitarix.utils.AppSP
import se.elvivel.android.BuildValues
import se.elvivel.android.report.ExceptionReporter

class ServerEndpoint(val prefs: AppSP) {

    lateinit var urlApiHttpsEndpoint: String
    lateinit var urlWsEndpoint: String

    /**
     * A copy-on-write set, so it can be read and added to from several threads; adding a URL twice
     * keeps one copy.
     */
    val exceptions = CopyOnWriteArraySet<String>()

    val apiEndpoint: String
        get() = urlApiHttpsEndpoint

    fun getWsEndpoint(): String = urlWsEndpoint

    /**
     * The countries list is read from the API endpoint in use before any country is set.
     */
    fun getCountriesUrl(): String = urlApiHttpsEndpoint.trimEnd('/') + "/v1/countries"

    init {
        ExceptionReporter.recordMessage("ServerEndpoint.init")
        val buildName = BuildValues.buildName
        urlApiHttpsEndpoint = prefs.getString("loggeduser_api_endpoint", "https://api.messaging.example")
        urlWsEndpoint = prefs.getString("loggeduser_ws_endpoint", "wss://socket.messaging.example/")
        // A stored value that is blank is replaced by the default; a missing key already gets the
        // default from getString. The arguments go WebSocket first, then API, matching
        // setEndpoints.
        setEndpoints(
            if (urlWsEndpoint.isNotBlank()) urlWsEndpoint else "wss://socket.messaging.example/",
            if (urlApiHttpsEndpoint.isNotBlank()) urlApiHttpsEndpoint else "https://api.messaging.example"
        )
    }

    /**
     * Adds provided [url] to the set of endpoint exceptions
     */
    fun addException(url: String) {
        ExceptionReporter.recordMessage("ServerEndpoint.addException. [url: $url]")
        exceptions.add(url)
    }

    /**
     * Writes the forcing flag off with commit, which is synchronous, and resets the forced debug
     * URLs. It then reloads the in-memory URLs from the stored per-user values, without the blank
     * check that init applies.
     */
    fun disableEndpointForcing() {
        val debugPrefs: SharedPreferences = prefs.debugSharedPreferences
        val editor = debugPrefs.edit()
        editor.putBoolean("forced_endpoint_enabled", false)
        editor.commit()

        val buildName = BuildValues.buildName
        prefs.putDebugString("forced_api_endpoint", "https://api.messaging.example")
        prefs.putDebugString("forced_ws_endpoint", "wss://socket.messaging.example/")

        ExceptionReporter.recordMessage("ServerEndpoint.disableEndpointForcing()")
        urlApiHttpsEndpoint = prefs.getString("loggeduser_api_endpoint", "https://api.messaging.example")
        urlWsEndpoint = prefs.getString("loggeduser_ws_endpoint", "wss://socket.messaging.example/")
    }

    /**
     * The API URL is read from the country's displayName and the WebSocket URL from its
     * defaultLocaleName.
     */
    fun setEndpointsForCountry(country: Country) {
        val countryIso = country.countryIsoCode
        val countryId = country.countryId
        val api = country.displayName
        val ws = country.defaultLocaleName
        ExceptionReporter.recordMessage("ServerEndpoint.set(). Setting endpoints for $countryIso ($countryId): [api: $api], [ws: $ws]")
        val apiPersisted = prefs.putString("loggeduser_api_endpoint", api)
        val wsPersisted = prefs.putString("loggeduser_ws_endpoint", ws)

        // Update endpoints that will be used in app
        if (apiPersisted && wsPersisted && !prefs.debugSharedPreferences.getBoolean("forced_endpoint_enabled", false)) {
            setEndpoints(ws, api)
        }
    }

    /**
     * Updates the app to use API [api] and WebSockets [ws] endpoints
     */
    fun setEndpoints(ws: String, api: String) {
        ExceptionReporter.recordMessage("ServerEndpoint.setEndpoints(). [api:$api] [ws:$ws]")
        urlWsEndpoint = ws
        urlApiHttpsEndpoint = api
    }

    /**
     * Changes only the in-memory URLs; stored preferences stay as they are.
     */
    fun resetToDefault() {
        setEndpoints("wss://socket.messaging.example/", "https://api.messaging.example")
    }

    fun clearFromSharedPreferences() {
        prefs.edit {
            it.remove("loggeduser_api_endpoint")
            it.remove("loggeduser_ws_endpoint")
        }
        // Runs after the keys are removed, so memory and storage both end up on the defaults.
        resetToDefault()
    }

    fun forceEndpoints(urlWsEndpoint: String, urlApiHttpsEndpoint: String) {
        val buildName = BuildValues.buildName
        ExceptionReporter.recordMessage("ServerEndpoint.forceEndpoints(). [api: $urlApiHttpsEndpoint] [ws: $urlWsEndpoint] Not allowed")
    }
}
