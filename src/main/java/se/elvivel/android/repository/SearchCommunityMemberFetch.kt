/*
 * A plain value, not a repository extension, that pulls the communityMembers list out of a list
 * response, unchanged.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.domain.api.CommunityMembersListApi

internal val searchCommunityMemberFetch: suspend (CommunityMembersListApi) -> List<CommunityMemberApi> = {
    it.communityMembers
}
