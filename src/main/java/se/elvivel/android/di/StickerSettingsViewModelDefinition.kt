/*
 * A Koin definition for StickerSettingsViewModel that resolves its repository, resource provider
 * and purchase manager from the scope with get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.store.StickerSettingsViewModel

val StickerSettingsViewModelDefinition: Definition<StickerSettingsViewModel> = {
    StickerSettingsViewModel(
        repository = get(),
        resourceProvider = get(),
        purchaseManager = get(),
    )
}
