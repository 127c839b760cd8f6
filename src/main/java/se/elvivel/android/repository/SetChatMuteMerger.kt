/*
 * Reduces a user's mute setting to one Int by passing the start and end of user.muted to
 * MuteType.mergeMuteTypes.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.MuteType
import se.elvivel.android.domain.api.UserWrapper

class SetChatMuteMerger {
    suspend operator fun invoke(it: UserWrapper): Int {
        return MuteType.mergeMuteTypes(
            it.user.muted.start, it.user.muted.end
        )
    }
}
