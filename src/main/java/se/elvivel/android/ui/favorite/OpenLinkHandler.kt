package se.elvivel.android.ui.favorite

import se.elvivel.android.util.extensions.openLink

/**
 * Routes a clicked link to the fragment's openLink extension.
 */
internal class OpenLinkHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(link: String) {
        fragment.openLink(link)
    }
}
