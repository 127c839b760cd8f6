/*
 * Outgoing media quality levels keyed by integer values, with lookup from a stored value and the
 * rows of a bottom-dialog quality picker.
 */
package se.elvivel.android.domain.attachments

import se.elvivel.android.R
import se.elvivel.android.ui.bottomdialog.BottomDialogItem

enum class AttachmentOutgoingQuality(val value: Int) {

    Undefined(0),
    Low(1),
    Medium(2),
    Original(3),
    VideoCompetition(4);

    companion object {
        /**
         * Scans all levels in turn, and unknown values fall back to Undefined: fromValue(2)
         * returns Medium, while fromValue(9) returns Undefined.
         */
        fun fromValue(value: Int): AttachmentOutgoingQuality {
            for (e in values()) {
                if (e.value == value) {
                    return e
                }
            }
            return Undefined
        }

        /**
         * Offers only Original, Medium and Low, in that order, with itemId set to the level's
         * value so a chosen row maps back through fromValue. When currentQuality is Undefined or
         * VideoCompetition, no row is checked.
         */
        fun buildDialogItems(currentQuality: AttachmentOutgoingQuality): List<BottomDialogItem> {

            return listOf(
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Original.value,
                    titleRes = R.string.outgoing_quality_original,
                    descriptionRes = R.string.outgoing_quality_original_description,
                    iconRes = R.drawable.ic_quality_original,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Original.value
                ),
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Medium.value,
                    titleRes = R.string.outgoing_quality_medium,
                    descriptionRes = R.string.outgoing_quality_medium_description,
                    iconRes = R.drawable.ic_quality_medium,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Medium.value
                ),
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Low.value,
                    titleRes = R.string.outgoing_quality_low,
                    descriptionRes = R.string.outgoing_quality_low_description,
                    iconRes = R.drawable.ic_quality_low,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Low.value
                )
            )

        }
    }

}
