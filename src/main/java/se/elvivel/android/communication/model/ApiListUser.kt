package se.elvivel.android.communication.model

import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.user.User
import se.elvivel.librarycurrentuser.PhoneNumber
import java.io.Serializable

/**
 * Holds the users keyed by id together with the logged user's phone number and the chat's AI
 * personas.
 */
open class ApiListUser(
    listUsers: Map<Long, User>,
    val loggedUserPhoneNumber: PhoneNumber?,
    aiPersonaEntities: List<AiPersonaEntity>
) : ListUser(listUsers), Serializable {

    val members: List<AiPersonaEntity> = aiPersonaEntities

    companion object

}
