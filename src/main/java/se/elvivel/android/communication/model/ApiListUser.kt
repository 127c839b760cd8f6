package se.elvivel.android.communication.model

import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.User
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.librarycurrentuser.PhoneNumber
import java.io.Serializable

/**
 * Holds the users keyed by id together with the phone number and the participant list.
 */
open class ApiListUser(
    usersById: HashMap<Long, User>,
    val phoneNumber: PhoneNumber,
    val members: ArrayList<ParticipantApi>
) : ListUser(usersById), Serializable {

    companion object

}
