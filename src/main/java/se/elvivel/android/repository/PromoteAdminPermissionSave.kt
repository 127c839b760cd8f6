/*
 * Returns a lambda that inserts one member via insertDlrs, wrapped in a one-element list, then
 * returns it unchanged.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.CommunityRepository.CommunityMember

internal fun CommunityRepository.promoteAdminPermissionSave(): suspend (CommunityMember) -> CommunityMember =
    {
        mainDao.insertDlrs(listOf(it))
        it
    }
