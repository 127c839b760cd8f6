package se.elvivel.android.appsettings

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.ui.certificate.CertificatesActivity
import se.elvivel.android.ui.certificate.CertificatesRepository

/** Certificates from the Menu tab: the one the stand-in issued for a competition stage Ann passed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CertificatesTest {
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server

    @Test fun aCertificateFromAFinishedCompetitionIsListedAndOpens() {
        // Ann, on another phone session, founds a community and enters its competition; the stage ends.
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        val community = ann.callJson("POST", "/v1/communities", JSONObject().put("name", "Photographers"))
        val communityId = community.optJSONObject("community")?.optString("id") ?: community.getString("id")
        val competition = server.createCompetition(communityId, "Best sunset", "image", 1)
        ann.callJson("POST", "/v1/competitions/$competition/join", JSONObject().put("competitor_name", "Ann"))
        server.finishCompetitionStage(competition)

        // The first sync after a PIN login stores the certificates (SyncBasicData); AppJourney.logIn runs the
        // user's own sync only, so that step is run after it.
        val main = Menu.open(server) {
            runBlocking { KoinJavaComponent.get<CertificatesRepository>(CertificatesRepository::class.java).updateCertificatesList() }
        }
        val screen = Menu.tap(main, R.string.app_settings_enterprise_notices, CertificatesActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.certificates_list)
        AppJourney.waitUntil { list.adapter!!.itemCount == 1 }
        AppJourney.draw(screen, "appsettings-certificates")
        val row = list.getChildAt(0)
        assertEquals("Best sunset", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(screen.getString(R.string.certificate_description, "1", "1"), row.findViewById<TextView>(R.id.description).text.toString())

        row.performClick()
        // Other screens the app starts on the way are passed over.
        var opened: Intent? = null
        AppJourney.waitUntil {
            generateSequence { shadowOf(AppJourney.app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.let { opened = it }
            opened != null
        }
        assertEquals("application/pdf", opened!!.type)
    }
}
