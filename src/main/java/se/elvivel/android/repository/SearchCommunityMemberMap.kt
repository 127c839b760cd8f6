/*
 * Builds a lambda that converts each API member to a CommunityMember for communityStid, keeping
 * list order; an empty input gives an empty list.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal fun CommunityRepository.searchCommunityMemberMap(communityStid: String): suspend (List<CommunityMemberApi>) -> List<CommunityMember> =
    {
        it.map {
            // Every member gets the same community id from the enclosing call.
            it.toCommunityMember(communityStid)
        }
    }
