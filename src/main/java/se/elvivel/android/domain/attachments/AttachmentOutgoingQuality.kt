package se.elvivel.android.domain.attachments

import se.elvivel.android.ui.bottomdialog.BottomDialogItem

enum class AttachmentOutgoingQuality(val value: Int) {

    Undefined(0),
    Low(1),
    Medium(2),
    Original(3),
    VideoCompetition(4);

    companion object {
        /**
         * Unknown values map to Undefined, e.g. fromValue(9) returns Undefined.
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
         * Lists Original, Medium and Low in that order. Undefined and VideoCompetition are never
         * offered, so if either is current, no item is chosen.
         */
        fun buildDialogItems(currentQuality: AttachmentOutgoingQuality): List<BottomDialogItem> {

            return listOf(
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Original.value,
                    titleRes = 2131951767,
                    descriptionRes = 2131951765,
                    iconRes = 2131231333,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Original.value
                ),
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Medium.value,
                    titleRes = 2131951773,
                    descriptionRes = 2131951771,
                    iconRes = 2131231334,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Medium.value
                ),
                BottomDialogItem(
                    itemId = AttachmentOutgoingQuality.Low.value,
                    titleRes = 2131951770,
                    descriptionRes = 2131951768,
                    iconRes = 2131231335,
                    checked = currentQuality.value == AttachmentOutgoingQuality.Low.value
                )
            )

        }
    }

}
