/*
 * Builds a suspend lambda that turns the admin API response's communityMembers into a
 * CommunityMember tied to communityStid.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityMembersAdminApi
import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal fun CommunityRepository.promoteAdminPermissionFetch(communityStid: String): suspend (CommunityMembersAdminApi) -> CommunityMember =
    { it.communityMembers.toCommunityMember(communityStid) }
