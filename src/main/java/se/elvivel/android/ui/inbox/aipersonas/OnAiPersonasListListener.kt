/*
 * Receives the persona a user tapped in the list.
 */
package se.elvivel.android.ui.inbox.aipersonas

import se.elvivel.android.db.entity.AiPersonaEntity

interface OnAiPersonasListListener {
    fun onPersonaClicked(persona: AiPersonaEntity)
}
