/*
 * Turns stored delivery rows, or ready Dlr objects, into a lookup keyed by each Dlr's userId. Both
 * constructors key on the same value, because an entity's messageServerId becomes its Dlr's
 * userId. When a key repeats, the later item wins.
 */
package se.elvivel.android.domain

import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.domain.Dlr.DlrBuilder
import se.elvivel.android.domain.chat.ChatID
import java.io.Serializable

class ListDlr : Serializable {

    var dlrList: List<Dlr>? = null
    val dlrsById: Map<Long, Dlr>

    constructor(listDlr: List<DlrDbEntity>, chatId: ChatID) {
        // The mapped list is stored in dlrList
        val mapped = listDlr.map {
            Dlr(DlrBuilder(it))
        }
        dlrList = mapped
        dlrsById = listDlr.zip(mapped) { entity, dlr ->
            Pair(entity.messageServerId, dlr)
        }.toMap()
    }

    /**
     * dlrList stays null when this constructor is used.
     */
    constructor(chatId: ChatID, listOfDlrs: ArrayList<Dlr>) {
        dlrsById = listOfDlrs.map {
            Pair(it.userId, it)
        }.toMap()
    }
}
