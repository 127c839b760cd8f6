/*
 * Maps each persona list unchanged, logging its size and clearing the view model's loading flag as
 * a side effect of every emission.
 */
package se.elvivel.android.ui.inbox.aipersonas

import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.util.Logcat

internal class GetAiPersonasCallback(private val model: AiPersonasListViewModel) :
    (List<AiPersonaEntity>) -> List<AiPersonaEntity> {

    override operator fun invoke(result: List<AiPersonaEntity>): List<AiPersonaEntity> {
        Logcat.log("getAiPersonas: ${result.size}")
        model.loading.value = false
        return result
    }

}
