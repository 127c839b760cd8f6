/*
 * Lists the community page tabs, each pairing a title string with a factory that builds its
 * fragment from the same three inputs: channel data, community id and an optional competition id.
 */
package se.elvivel.android.ui.community.page

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

enum class CommunityPageTabs(
    @StringRes val titleRes: Int,
    val fragmentFactory: (channelData: Message.ChannelData, communityId: String, competitionId: String?) -> Fragment,
) {
    ANNOUNCEMENTS(
        titleRes = R.string.community_tab_announcements,
        fragmentFactory = AnnouncementsTabFactory,
    ),
    CHANNELS(
        titleRes = R.string.community_tab_channels,
        fragmentFactory = ChannelsTabFactory,
    ),
    /**
     * This tab's factory requires a non-null competitionId.
     */
    COMPETITION(
        titleRes = R.string.community_tab_competition,
        fragmentFactory = CompetitionTabFactory,
    ),
}
