/*
 * Opens the contact-support screen from the community page and passes it a fixed string key naming
 * this page's limitation.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.ui.zendesk.ContactSupportActivity

class ContactSupportAction(
    private val activity: CommunityPageActivity
): Function0<Unit> {
    override fun invoke() {
        ContactSupportActivity.start(activity, "community_page_limitation")
    }
}
