/*
 * Creates StickerStoreViewModel for Koin from two dependencies resolved from the scope: a
 * repository and a purchase manager.
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.store.StickerStoreViewModel

val StickerStoreViewModelDefinition: Definition<StickerStoreViewModel> = {
    StickerStoreViewModel(
        repository = get(),
        purchaseManager = get(),
    )
}
