/*
 * Returns a lambda that writes the whole list in one insertDlrs call and passes the same list on.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal fun CommunityRepository.searchCommunityMemberSave(): suspend (List<CommunityMember>) -> List<CommunityMember> =
    {
        mainDao.insertDlrs(it)
        it
    }
