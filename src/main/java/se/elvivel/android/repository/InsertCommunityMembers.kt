/*
 * Hands the members to mainDao.insertDlrs and returns the same list once that call completes.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal suspend fun CommunityRepository.insertCommunityMembers(members: List<CommunityMember>) =
    members.also {
        mainDao.insertDlrs(it)
    }
