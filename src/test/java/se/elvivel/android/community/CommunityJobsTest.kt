/*
 * Drives the community jobs through the app's screens from login onward: the space and search by
 * text and interest, joining and leaving, creating with validation and sharing, editing and
 * deleting, admins and their log, the page's tabs and the inbox's communities tab. The rule
 * creates Carl; Ann, made with AppJourney.ME, is the app's own user, and Dan is a further member
 * in some tests. Each test sets up communities over HTTP as these users, logs the app in, and
 * walks screens with AppJourney.next, tapRow and chip clicks, then checks the server's state and
 * the visible texts. Server calls and screen updates are asynchronous, so checks poll with
 * waitUntil, and debounced form checks need the clock moved on with advance before they are read.
 */
package se.elvivel.android.community

import android.widget.EditText
import com.google.android.material.chip.Chip
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.draw
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import com.google.android.material.textfield.TextInputLayout
import se.elvivel.android.ui.community.create.CreateCommunityActivity
import se.elvivel.android.ui.community.create.EnterCommunityDataFragment
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.community.adminlist.CommunityAdminListActivity
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity
import se.elvivel.android.ui.community.communitymemberpermissions.SwitchCheckMaterialView
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionViewModel
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.community.communitymemberssearch.CommunityMembersListActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.community.settings.CommunitySettingsActivity
import se.elvivel.android.ui.community.search.CommunitySearchActivity

/** The community jobs from the app's start: find, join and leave, create and share. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class CommunityJobsTest {
    /**
     * Only Carl is created by the rule; the other users are made inside the tests that need them.
     */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false) { carl }
    private val server get() = standIn.server
    /**
     * Getters read the rule's server and user on each access rather than keeping copies.
     */
    private val carl get() = standIn.carl

    /** The main screen's "Join a community" item opens the community space, which lists [shown]. */
    private fun openSpace(shown: String) = AppJourney.startApp().also { main ->
        shadowOf(main).clickMenuItem(R.id.joinCommunityMenuButton)
        // Waits for a text the caller knows must be listed, so the space has loaded before the
        // test goes on.
        waitUntil { texts(main).contains(shown) }
    }

    /** Opens the page's settings once the page holds the community's announcements channel, whose mute type the rows show. */
    private fun openSettings(page: CommunityPageActivity): CommunitySettingsActivity {
        // The settings button is clicked only once the page's join data holds a channel, so the
        // settings rows have a mute type to show.
        waitUntil { page.viewModel.communityJoin?.channel != null }
        page.findViewById<android.view.View>(R.id.community_settings).performClick()
        return AppJourney.next(CommunitySettingsActivity::class.java)
    }

    @Test
    fun findsCommunitiesByTextAndInterest() {
        // Chess Club has interest 2 and Chess Masters 4; picking the Sports chip (2) at 498 should
        // therefore leave only Chess Club, as checked at 499 and 500.
        carl.community("Chess Club", "We play chess", "2")
        carl.community("Chess Masters", "Masters only", "4")
        AppJourney.logIn(server)
        val main = openSpace("Masters only")
        draw(main, "community-01-space")
        shadowOf(main).clickMenuItem(R.id.menu_search)
        val search = AppJourney.next(CommunitySearchActivity::class.java)
        val field = search.findViewById<EditText>(R.id.toolbar_search)
        // Waits for the interest chips to load before typing, so that the later chip lookup finds
        // "Sports".
        waitUntil { texts(search).contains("Sports") }

        field.setText("c")
        AppJourney.idle()
        // With only "c" typed and a single idle pass, no community whose name starts with Chess
        // may be listed yet.
        assertFalse(texts(search).any { it.startsWith("Chess") })

        field.setText("chess")
        // Both names and both descriptions must be listed for "chess", matching either word of the
        // name.
        waitUntil { texts(search).containsAll(listOf("Chess Club", "We play chess", "Chess Masters", "Masters only")) }
        draw(search, "community-02-search")

        (viewWithText(search.window.decorView, "Sports") as Chip).performClick()
        waitUntil { !texts(search).contains("Chess Masters") }
        assertTrue(texts(search).contains("Chess Club"))
    }

    @Test
    fun anInterestTickedStraightAwayListsItsCommunities() {
        // Runners Club has interests 2 and 1, so both the Music chip on the space and the Sports
        // chip in search should list it.
        carl.community("Runners Club", "We run every day", "2", "1")
        AppJourney.logIn(server)
        val main = openSpace("We run every day")
        (viewWithText(main.window.decorView, "Music") as Chip).performClick()
        val fromSpace = AppJourney.next(CommunitySearchActivity::class.java)
        waitUntil { texts(fromSpace).contains("Runners Club") }
        // Finishing the first search screen brings the main screen back before its menu opens the
        // second one.
        fromSpace.finish()

        shadowOf(main).clickMenuItem(R.id.menu_search)
        val search = AppJourney.next(CommunitySearchActivity::class.java)
        waitUntil { texts(search).contains("Sports") }
        (viewWithText(search.window.decorView, "Sports") as Chip).performClick()
        waitUntil { texts(search).contains("Runners Club") }
        draw(search, "community-02b-search-by-interest")
    }

    @Test
    fun joinsAndLeavesACommunity() {
        val chess = carl.community("Chess Club", "We play chess", "2")
        AppJourney.logIn(server)
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitUntil { texts(page).contains("Join community") }
        page.findViewById<android.view.View>(R.id.join_community_button).performClick()
        waitUntil { !texts(page).contains("Join community") }
        // The count reads 2: Carl as owner plus Ann after her join.
        assertEquals("2", page.findViewById<android.widget.TextView>(R.id.members_count).text.toString())
        assertTrue(carl.call("GET", "/v1/communities/$chess/members").toString().contains("Ann"))
        draw(page, "community-03-page-joined")

        val settings = openSettings(page)
        // "Off" is the announcements channel's mute type, which openSettings waited for.
        waitForText(settings, "Off")
        draw(settings, "community-04-settings-member")
        tapRow(settings.window.decorView, "Leave community")
        AppJourney.idle()
        val dialog = lastDialog()
        // The dialog's texts are passed as the failure message, so a miss shows what was there
        // instead.
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).contains("Are you sure?"))
        dialog.findViewById<android.view.View>(R.id.btn_do).performClick()
        // Confirming the leave closes the settings screen, and after that the server no longer
        // lists Ann as a member.
        waitUntil { settings.isFinishing }
        assertFalse(carl.call("GET", "/v1/communities/$chess/members").toString().contains("Ann"))
    }

    @Test
    fun createsACommunityAndSharesIt() {
        // Set up before the flow so the share step at 582 has somewhere to go and sharedText can
        // report what was sent.
        installShareTarget()
        AppJourney.logIn(server)
        val main = AppJourney.startApp()
        shadowOf(main).clickMenuItem(R.id.createCommunityMenuButton)
        val create = AppJourney.next(CreateCommunityActivity::class.java)
        waitForText(create, "Sports")
        val name = create.findViewById<EditText>(R.id.fragment_add_book_title)
        val description = create.findViewById<EditText>(R.id.fragment_add_book_multiline_description)
        val createButton = create.findViewById<android.view.View>(R.id.create_button)

        // "Ru" has two letters, one short of the three required, so after the clock moves 1100 ms
        // on the title shows its error and the button stays disabled.
        name.setText("Ru")
        description.setText("We run every day")
        advance(1100)
        assertEquals("At least 3 letters", create.findViewById<TextInputLayout>(R.id.text_input_community_title).error)
        assertFalse(createButton.isEnabled)

        // A valid name is enough to enable the button; interests are picked afterwards, before
        // creating.
        name.setText("Runners Club")
        advance(1100)
        assertTrue(createButton.isEnabled)
        tapRow(create.window.decorView, "Sports")
        tapRow(create.window.decorView, "Music")
        draw(create, "community-05-create")
        createButton.performClick()
        // The share step is reached when a text containing "/c/" appears, which is the community's
        // share link.
        waitUntil { texts(create).any { it.contains("/c/") } }
        draw(create, "community-06-share")
        // Carl's list is expected to hold only this community, so entry 0 is the one just created.
        val created = carl.call("GET", "/v1/communities").getJSONArray("communities").getJSONObject(0)
        assertEquals("Runners Club", created.getString("name"))
        // A search by either interest picked finds it (Sports is 2, Music 1 on the stand-in).
        for (interest in listOf("2", "1")) assertEquals("Runners Club", carl.callJson("POST", "/v1/communities/search",
            org.json.JSONObject().put("interests", org.json.JSONArray().put(interest))).getJSONArray("search_results").getJSONObject(0).getString("name"))
        val link = texts(create).first { it.contains("/c/") }
        // The link on screen must equal the share_link the server gives for the community.
        assertEquals(created.getString("share_link"), link)

        tapRow(create.window.decorView, "Share community")
        assertEquals(link, sharedText())
        tapRow(create.window.decorView, "Done")
        assertTrue(create.isFinishing)
        // Passes the create screen's result back to the main screen, which then opens the new
        // community's page.
        returnResult(create, main)
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "We run every day")
        assertTrue(texts(page).contains("Runners Club"))
    }

    @Test
    fun theNewCommunitysAvatarAndCoverShowInTheirOwnPlaces() {
        AppJourney.logIn(server)
        shadowOf(AppJourney.startApp()).clickMenuItem(R.id.createCommunityMenuButton)
        val create = AppJourney.next(CreateCommunityActivity::class.java)
        waitForText(create, "Sports")
        val form = create.supportFragmentManager.fragments.filterIsInstance<EnterCommunityDataFragment>().single()
        // True only when the view holds a bitmap whose centre pixel has a red channel above 200;
        // no drawable or a drawable that is not a bitmap gives false, so the wait keeps polling.
        val red = { v: android.widget.ImageView -> (v.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.let { android.graphics.Color.red(it.getPixel(it.width / 2, it.height / 2)) > 200 } == true }
        for ((pick, view) in listOf(SourcePick.COMMUNITY_AVATAR to form.viewBinding.avatar.avatarView, SourcePick.COMMUNITY_COVER to form.viewBinding.communityCoverImage)) {
            // A red JPEG is written to a cache file named after the pick, so the avatar and the
            // cover each get their own file.
            val file = java.io.File(create.cacheDir, "$pick.jpg").apply { writeBytes(se.elvivel.android.attach.AttachTestSupport.jpeg(java.awt.Color.RED)) }
            form.onCommunityImageSelected(file, pick)
            waitUntil { red(view) }
        }
        // The avatar, once it holds the picked image, has no top padding.
        assertEquals(0, form.viewBinding.avatar.avatarView.paddingTop)
    }

    @Test
    fun theOwnerEditsAndDeletesTheCommunity() {
        AppJourney.logIn(server)
        val me = StandInUser(server, AppJourney.ME, "Ann")
        // Ann creates the community after login, so the app's user is the owner and the page shows
        // "You manage this community".
        val id = me.community("Chess Club", "We play chess")
        carl.join(id)
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "You manage this community")

        page.findViewById<android.view.View>(R.id.community_title).performClick()
        AppJourney.idle()
        val edit = lastDialog() as androidx.appcompat.app.AlertDialog
        val field = edit.findViewById<EditText>(R.id.editText)!!
        // "Ch" is shorter than the five characters required, so the positive button leaves the
        // dialog open with an error, and the same field is used for the valid name.
        field.setText("Ch")
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Enter at least 5 characters", edit.findViewById<TextInputLayout>(R.id.editTextInputLayout)!!.error)
        draw(page, "community-07-edit-title")
        field.setText("Chess Lovers")
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { texts(page).contains("Chess Lovers") }
        // The new name must be shown on the page and also stored on the server.
        assertEquals("Chess Lovers", carl.call("GET", "/v1/communities/$id").getJSONObject("community").getString("name"))

        val settings = openSettings(page)
        waitForText(settings, "Administration")
        draw(settings, "community-08-settings-owner")
        tapRow(settings.window.decorView, "Delete community")
        val dialog = lastDialog()
        // The confirmation's texts are checked in order: question, title, then the two buttons.
        assertEquals(listOf("Are you sure?", "Delete community", "Yes", "Cancel"), texts(dialog.window!!.decorView))
        dialog.findViewById<android.view.View>(R.id.btn_do).performClick()
        waitUntil { settings.isFinishing }
        assertEquals(0, carl.call("GET", "/v1/communities").getJSONArray("communities").length())
        // After the delete both the settings screen and the community page close, and the server
        // lists no communities.
        waitUntil { page.isFinishing }
    }

    @Test
    fun theOwnerMakesAMemberAnAdmin() {
        AppJourney.logIn(server)
        val id = StandInUser(server, AppJourney.ME, "Ann").community("Chess Club", "We play chess")
        carl.join(id)
        // Dan joins as well, so the search for "ca" must list Carl and leave Dan out.
        StandInUser(server, "+46702222222", "Dan").join(id)
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "You manage this community")
        val settings = openSettings(page)
        waitForText(settings, "Administration")

        tapRow(settings.window.decorView, "Members")
        val members = AppJourney.next(CommunityMembersListActivity::class.java)
        val search = members.findViewById<EditText>(R.id.search_bar)
        // One letter brings only the hint asking for two; "ca" then brings the results.
        search.setText("c")
        advance(500)
        waitForText(members, "Type at least two letters")
        search.setText("ca")
        advance(500)
        waitForText(members, "Carl")
        assertFalse(texts(members).contains("Dan"))
        draw(members, "community-09-members")

        tapRow(members.window.decorView, "Carl")
        val permissions = AppJourney.next(CommunityMemberPermissionActivity::class.java)
        waitForText(permissions, "Carl")
        val promote = permissions.findViewById<SwitchCheckMaterialView>(R.id.promote_to_admin).switchMaterialView
        promote.isPressed = true
        promote.performClick()
        promote.isPressed = false
        waitUntil { carl.call("GET", "/v1/communities/$id/admins").toString().contains("Carl") }
        draw(permissions, "community-10-member-permissions")

        // The Admins row is tapped on the settings screen still open behind the permissions
        // screen.
        tapRow(settings.window.decorView, "Admins")
        val admins = AppJourney.next(CommunityAdminListActivity::class.java)
        waitForText(admins, "Carl")
        assertTrue(texts(admins).containsAll(listOf("Ann", "Owner", "Carl", "Admin")))
        draw(admins, "community-11-admins")
    }

    @Test
    fun theCommunityPageShowsEachTab() {
        val id = carl.community("Chess Club", "We play chess")
        // The announcements post shows on the first tab, the channel on the second and Dan's entry
        // on the third.
        carl.post(carl.announcements(id), "Tournament on Friday")
        carl.callJson("POST", "/v1/communities/$id/channels", org.json.JSONObject().put("name", "Openings").put("description", "Talk about openings"))
        val dan = StandInUser(server, "+46702222222", "Dan")
        dan.join(id)
        // The competition with Dan's entry fills the third tab; Ann has not entered, so it offers
        // her "Enter the competition".
        val competition = server.createCompetition(id, "Spring Cup", "essay", 2)
        enterCompetition(server, dan.phone, "Dan", competition, "Dan's essay")
        AppJourney.logIn(server)
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "Tournament on Friday")
        draw(page, "community-12-page-announcements")

        val tabs = page.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
        tabs.getTabAt(1)!!.select()
        waitForText(page, "Openings")
        // Switching to the channels tab must hide the announcements post.
        assertFalse(texts(page).contains("Tournament on Friday"))
        draw(page, "community-13-page-channels")

        tabs.getTabAt(2)!!.select()
        waitForText(page, "Dan's essay")
        assertTrue(texts(page).contains("Enter the competition"))
        draw(page, "community-14-page-competition")
    }

    @Test
    fun anAdminCreatesAChannel() {
        AppJourney.logIn(server)
        // Ann owns this community, so the channels tab offers "Create channel".
        val id = StandInUser(server, AppJourney.ME, "Ann").community("Chess Club", "We play chess")
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "You manage this community")
        page.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitForText(page, "Create channel")
        tapRow(page.window.decorView, "Create channel")
        val create = AppJourney.next(se.elvivel.android.ui.community.createchannel.CreateChannelActivity::class.java)
        val name = create.findViewById<EditText>(R.id.name)
        val createButton = create.findViewById<android.view.View>(R.id.create_button)
        name.setText("Op")
        create.findViewById<EditText>(R.id.description).setText("Talk about openings")
        advance(1100)
        // "Op" has two letters, one short of three, so the title shows the error and creating
        // stays disabled.
        assertEquals("At least 3 letters", create.findViewById<TextInputLayout>(R.id.text_input_channel_title).error)
        assertFalse(createButton.isEnabled)
        name.setText("Openings")
        advance(1100)
        draw(create, "community-15-create-channel")
        createButton.performClick()
        waitUntil { create.isFinishing }
        assertTrue(carl.call("GET", "/v1/communities/$id/channels").toString().contains("\"name\":\"Openings\""))
        // Creating a channel finishes this screen and starts the new channel's chat;
        // nextStartedActivity takes that intent off the queue.
        assertEquals(se.elvivel.android.ui.chatview.ChatViewActivity::class.java.name, shadowOf(AppJourney.app).nextStartedActivity.component!!.className)
        waitForText(page, "Openings")
    }

    @Test
    fun aMemberSharesTheCommunityByLinkAndQr() {
        installShareTarget()
        val id = carl.community("Chess Club", "We play chess")
        StandInUser(server, AppJourney.ME, "Ann").join(id)
        AppJourney.logIn(server)
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "Share community")

        tapRow(page.window.decorView, "Share community")
        AppJourney.idle()
        tapRow(lastDialog().window!!.decorView, "Share link")
        // The shared text must be the server's base URL followed by "/c/" and the community's id.
        waitUntil { sharedText() == server.baseUrl() + "/c/$id" }

        // The share dialog closed after the first choice, so it is opened again for the QR option.
        tapRow(page.window.decorView, "Share community")
        AppJourney.idle()
        draw(page, "community-16-share-options")
        tapRow(lastDialog().window!!.decorView, "Scan QR code")
        val qr = AppJourney.next(se.elvivel.android.ui.qr.community.CommunityQRActivity::class.java)
        waitForText(qr, "Chess Club")
        draw(qr, "community-17-qr")
    }
    @Test
    fun theOwnerReadsTheAdminsLog() {
        AppJourney.logIn(server)
        val me = StandInUser(server, AppJourney.ME, "Ann")
        val id = me.community("Chess Club", "We play chess")
        carl.join(id)
        // The promotion and the description change each give one log entry, both checked at 783
        // and 784.
        me.callJson("POST", "/v1/communities/$id/admins/${carl.id}", org.json.JSONObject())
        me.call("PUT", "/v1/communities/$id", mapOf("description" to "We play chess daily"))
        // The space is awaited with the new description, so the list already reflects the PUT.
        val main = openSpace("We play chess daily")
        tapRow(main.window.decorView, "We play chess daily")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitForText(page, "You manage this community")
        val settings = openSettings(page)
        waitForText(settings, "Administration")
        tapRow(settings.window.decorView, "Activity log")
        val log = AppJourney.next(se.elvivel.android.ui.adminslogs.AdminsLogsListActivity::class.java)
        waitForText(log, "Ann made Carl an admin")
        assertTrue(texts(log).contains("Ann changed the community's description"))
        // With entries present, the empty-state text must not be shown.
        assertFalse(texts(log).contains("Nothing has been changed yet"))
        draw(log, "community-18-admins-log")
    }

    @Test
    fun theInboxCommunitiesTabListsTheCommunitiesJoined() {
        carl.community("Chess Club", "We play chess")
        carl.community("Chess Masters", "Masters only")
        // Carl's group chat with Ann and his unjoined Chess Masters must both stay off the
        // communities tab; only the community Ann joins below may show.
        carl.send(carl.group("Trip", mapOf(AppJourney.ME to "Ann")), "hi")
        AppJourney.logIn(server)
        // The app is put online so the group chat reaches the inbox.
        AppJourney.goOnline()
        val main = openSpace("We play chess")
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        waitUntil { texts(page).contains("Join community") }
        page.findViewById<android.view.View>(R.id.join_community_button).performClick()
        waitUntil { !texts(page).contains("Join community") }
        page.finish()
        // After the page is closed, back on the main screen leaves the space, so the inbox tabs
        // show again.
        main.onBackPressedDispatcher.onBackPressed()
        waitUntil { main.findViewById<android.view.View>(R.id.tabs_layout)?.isShown == true }
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_layout).getTabAt(1)!!.select()
        // Collects the fragments at every depth, each parent followed by its children, because the
        // communities tab sits inside other fragments.
        fun all(f: List<androidx.fragment.app.Fragment>): List<androidx.fragment.app.Fragment> = f + f.flatMap { all(it.childFragmentManager.fragments) }
        // Looked up again on each call rather than once, so every check reads the fragment's
        // current view.
        val tab = { all(main.supportFragmentManager.fragments).first { it is se.elvivel.android.ui.inbox.InboxCommunitiesFragment }.requireView() }
        waitUntil { texts(tab()).contains("Chess Club") }
        draw(main, "community-19-inbox-communities")
        assertFalse(texts(tab()).contains("Trip"))
        assertFalse(texts(tab()).contains("Chess Masters"))
    }

    /** The permission screen's member row is gone from the database: its flow ends, and nothing is thrown. */
    @Test
    fun thePermissionScreensFlowEndsWhenTheMemberIsGone() {
        // Built straight from the Koin graph, without a screen, so that only the flow's behaviour
        // is tested.
        val viewModel = CommunityMemberPermissionViewModel(
            org.koin.java.KoinJavaComponent.get(CommunityRepository::class.java),
            org.koin.java.KoinJavaComponent.get(ResourceProvider::class.java),
        )
        // The member's own row, with every permission flag true; the other member's flow gives
        // null instead of a row.
        val own = MemberCommunityDataEntity("1001", "c1", true, true, true, true, true, true, true, true)
        val joins = kotlinx.coroutines.runBlocking {
            // toList collects until the flow completes, so this returns only because both flowOf
            // flows end; a thrown error would fail the test here.
            viewModel.init(kotlinx.coroutines.flow.flowOf(null), kotlinx.coroutines.flow.flowOf(own)).toList()
        }
        // An empty list means the flow ended without emitting a value when the member's row was
        // null.
        assertTrue(joins.isEmpty())
    }
}
