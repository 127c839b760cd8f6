/*
 * Drives the chat overlay's Location entry end to end under Robolectric with native graphics. One
 * test shadows GoogleApiAvailability so the app's availability check reports success. It then
 * starts the location chooser and hands the picked point back as the activity result. It waits
 * until the server holds the location and the row's map view shows the message as sent, then taps
 * that map and opens the viewer activity it starts. The other test runs without the shadow and
 * checks that the overlay lists Gallery but no Location. The rule's setup turns the server feature
 * on before logging in.
 */
package se.elvivel.android.attach

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.R
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.rowViews
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.ui.chatview.location.ChatMapClickListener
import se.elvivel.android.ui.chatview.location.ChatMapView
import se.elvivel.android.ui.chatview.location.ChooseLocationActivity
import se.elvivel.android.ui.chatview.location.ViewLocationActivity

/**
 * The overlay's Location entry, on a device with Play Services (the host has none: the shadow below
 * answers the app's own check as such a device does). The device's map gives the picked point and the
 * row's tap; the run hands in both, as the map would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.google.android.gms.common"])
class LocationTest {
    /** A device's Play Services, current. */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesOnDevice {
        /**
         * Returns SUCCESS whatever the context and minimum version, so in a run with this shadow
         * the availability check always passes.
         */
        @Implementation fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
    }

    /**
     * The block sets the server feature before calling logIn, then creates the Trip group with
     * AppJourney.ME named Ann, and only then goes online.
     */
    @get:Rule val standIn = StandInRule(true, logIn = false) {
        server.setFeature("android-allow-location-share-v2", true)
        AppJourney.logIn(server)
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        AppJourney.goOnline()
    }
    /**
     * Each getter reads through the rule on every access, so it sees the values the setup block
     * assigned.
     */
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    @Test @Config(shadows = [PlayServicesOnDevice::class])
    fun aPickedLocationIsSentDrawnAndOpens() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Location")
        // The same recorded request is used twice: to build the chooser and to route the result
        // back.
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ChooseLocationActivity::class.java.name, request.intent.component!!.className)
        // The chooser is built and drawn only for its screenshot; the host's map yields no point,
        // so the result is handed in directly below.
        val choose = Robolectric.buildActivity(ChooseLocationActivity::class.java, request.intent).setup().get()
        AppJourney.idle()
        AppJourney.draw(choose, "location-01-choose")
        // The map's centre when the user presses the button: Stockholm.
        val picked = android.content.Intent().putExtra("location_picked", LocationAttachment.LocationData(59.3293, 18.0686))
        // receiveResult pairs the result with the pending request by its intent, so this must be
        // the request's own intent.
        shadowOf(chat).receiveResult(request.intent, android.app.Activity.RESULT_OK, picked)
        // The row's map answers taps once the message is stored as sent.
        AppJourney.waitUntil {
            // The cast is nullable, so the wait keeps polling while the row is missing; it stops
            // only when there is one attachment and one map row whose message is Sent.
            serverAttachments(carl, trip, "location").size == 1 &&
                (rowViews(chat, R.id.chat_map_view).singleOrNull() as ChatMapView?)?.message?.sendingStatus == MessageSendingStatus.Sent
        }
        // Only the latitude is checked, to within 1e-6 of the picked 59.3293.
        val sent = serverAttachments(carl, trip, "location").single().getJSONObject("location")
        assertEquals(59.3293, sent.getDouble("lat"), 1e-6)
        AppJourney.draw(chat, "location-02-row")
        val map = rowViews(chat, R.id.chat_map_view).single() as ChatMapView
        // Calls the row map's click listener directly with the same point, as the device's map
        // would on a tap.
        ChatMapClickListener(map).onMapClick(LatLng(59.3293, 18.0686))
        var opened: android.content.Intent? = null
        AppJourney.waitUntil {
            // Each poll drains every started activity and keeps the first ViewLocationActivity.
            // The elvis keeps an earlier find, because drained intents are gone from the queue.
            opened = generateSequence { shadowOf(chat).nextStartedActivity }
                .firstOrNull { it.component?.className == ViewLocationActivity::class.java.name } ?: opened
            opened != null
        }
        // Built from the captured intent so the viewer is set up and drawn as it would be when
        // launched.
        val view = Robolectric.buildActivity(ViewLocationActivity::class.java, opened!!).setup().get()
        AppJourney.idle()
        AppJourney.draw(view, "location-03-view")
    }

    /** The server allows locations, but a device without Play Services gets no Location entry. */
    @Test fun withoutPlayServicesTheOverlayOffersNoLocation() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        // Opens the overlay with the attach button itself. There is no Play Services shadow in
        // this test, so the host's answer stands.
        chat.viewBinding.inputMessage.viewBinding.attachButton.performClick()
        AppJourney.idle()
        // Gallery must be present, so a missing Location comes from the entry being filtered out
        // and not from an empty overlay.
        val entries = AttachTestSupport.texts(chat.addAttachmentOverlayDialog.viewBinding.attachmentsSelector)
        assertTrue("Gallery" in entries)
        assertFalse("Location" in entries)
    }
}
