package se.elvivel.android.repository

import se.elvivel.android.db.StDb
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * Holds only the database and current user; the inbox collector reads currentUser from here.
 */
class HybridMessagingRepository(
    val db: StDb,
    val currentUser: CurrentUser
)
