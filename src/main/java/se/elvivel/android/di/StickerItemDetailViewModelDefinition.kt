/*
 * Builds StickerItemDetailViewModel for Koin, resolving the sticker repository, the purchase
 * manager and three other dependencies from the scope with get().
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.store.StickerItemDetailViewModel

val StickerItemDetailViewModelDefinition: Definition<StickerItemDetailViewModel> = {
    StickerItemDetailViewModel(
        stickerRepository = get(),
        purchaseManager = get(),
        playServicesUtility = get(),
        featureGate = get(),
        resourceProvider = get(),
    )
}
