package se.elvivel.android.ui.favorite

import se.elvivel.android.util.extensions.openLinkFromFragment

/**
 * Routes a clicked link to the fragment's openLinkFromFragment extension.
 */
internal class OpenLinkHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(link: String) {
        fragment.openLinkFromFragment(link)
    }
}
