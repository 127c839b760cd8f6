/*
 * Takes a CommunityEntity value and copies it into the community page views: the avatar, an
 * optional cover image, the name in both the page title and the toolbar, the description, the two
 * counts and a verified badge.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.ui.common.image.SupertextImageRequest

class CommunityDataObserver(
    private val activity: CommunityPageActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val community = p1 as CommunityEntity

        activity.viewBinding.communityAvatar.loadAvatarByChatType(
            activity,
            6,
            community.avatarImageUrl
        )
        val coverImageUrl = community.coverImageUrl
        // A blank cover URL skips the load, so the cover view keeps whatever it showed before.
        if (coverImageUrl.isNotBlank()) {
            SupertextImageRequest.fromContext(activity, coverImageUrl).loadIntoView(
                activity.viewBinding.communityCoverImage
            )
        }
        val communityName = community.communityName
        activity.viewBinding.communityTitle.text = communityName
        activity.viewBinding.toolbarTitle.text = communityName
        activity.viewBinding.communityDescription.text = community.description
        // Counts are shown as plain decimal text; for example, 1200 becomes "1200" with no
        // grouping.
        activity.viewBinding.membersCount.text = community.membersCount.toString()
        activity.viewBinding.announcementsCount.text = community.announcementsCount.toString()
        // The verified icon goes in the title's left drawable slot. Passing 0 sets no drawable, so
        // an unverified community also clears a badge left by an earlier value.
        activity.viewBinding.communityTitle.setCompoundDrawablesWithIntrinsicBounds(
            if (community.isVerified) R.drawable.ic_verified_24px else 0,
            0, 0, 0
        )
    }
}
