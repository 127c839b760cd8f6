/*
 * Maps API members to CommunityMember values tagged with the given communityId, keeping input
 * order; an empty input gives an empty list.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal suspend fun CommunityRepository.toCommunityMembers(
    memberList: List<CommunityMemberApi>,
    communityId: String
): List<CommunityMember> = memberList.map { it.toCommunityMember(communityId) }
