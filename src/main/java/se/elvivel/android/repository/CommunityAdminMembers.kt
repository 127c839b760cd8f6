/*
 * Returns the member list carried by the admins-list response as is, with no mapping and no
 * database access.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityAdminsListApi
import se.elvivel.android.domain.api.CommunityMemberApi

internal suspend fun CommunityRepository.communityAdminMembers(
    communityAdmins: CommunityAdminsListApi
): List<CommunityMemberApi> = communityAdmins.communityMembers
