/*
 * Routes values from several LiveData streams of the item detail screen into
 * StickerItemDetailActivity, with the constructor's type choosing the branch. Each branch casts
 * the value to its own type, so an instance must observe a stream of the matching type or
 * onChanged throws ClassCastException. Error strings close the screen or open an alert, a Boolean
 * toggles the progress bar, and a pack fills the views.
 */
package se.elvivel.android.store

import android.widget.Toast

import androidx.lifecycle.Observer

import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showAlertDialog
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.model.StickerStore
import se.elvivel.android.ui.common.image.SupertextImageRequest

class StickerItemDetailObserver(
    private val activity: StickerItemDetailActivity,
    private val type: Int
) : Observer<Any> {

    override fun onChanged(t: Any) {
        when (type) {
            0 -> {
                val errorMessage = t as String
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                activity.finish()
            }

            1 -> {
                val isLoadingLiveData = t as Boolean
                activity.viewBinding.loadingProgressBar.setVisibleOrGone(isLoadingLiveData)
            }

            2 -> {
                val stickerStorePack = t as StickerStore.StickerStorePack
                activity.viewBinding.apply {
                    // Null preview and icon URLs are passed on as empty strings.
                    SupertextImageRequest.fromContext(
                        activity,
                        stickerStorePack.previewUrl.orEmpty()
                    ).loadIntoView(thumbnailImageView)

                    // Only the icon load shows a placeholder and hands its result to a
                    // StickerItemDetailImageListener built on the activity.
                    SupertextImageRequest.fromContext(
                        activity,
                        stickerStorePack.iconUrl.orEmpty()
                    ).apply {
                        options.showPlaceholder = true
                    }.loadIntoViewWithListener(stickerPreviewImageView, StickerItemDetailImageListener(activity))

                    titleText.text = stickerStorePack.title

                    productIdText.text = stickerStorePack.productId

                    priceText.text = stickerStorePack.priceText

                    // Owned packs get a disabled button with its click handler removed, so
                    // startDownload can be reached only for packs not yet owned.
                    getItButton.isEnabled = !stickerStorePack.isOwned
                    if (stickerStorePack.isOwned) {
                        getItButton.setOnClickListener(null)
                    } else {
                        getItButton.setOnClickListener { activity.startDownload() }
                    }
                    // True is passed here, where the store list passes false for the same pack
                    // text.
                    getItButton.text = stickerStorePack.buttonText(activity, true)
                }
            }

            3 -> {
                val playServicesUtility = t as PlayServicesUtility
                playServicesUtility.showPlayServicesError(activity)
            }

            else -> {
                val activationErrorMessage = t as String
                activity.showAlertDialog(activationErrorMessage)
            }
        }
    }
}
