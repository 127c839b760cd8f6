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
                    value = AttachmentOutgoingQuality.Original.value,
                    title = 2131951767,
                    description = 2131951765,
                    iconId = 2131231333,
                    isChosen = currentQuality.value == AttachmentOutgoingQuality.Original.value
                ),
                BottomDialogItem(
                    value = AttachmentOutgoingQuality.Medium.value,
                    title = 2131951773,
                    description = 2131951771,
                    iconId = 2131231334,
                    isChosen = currentQuality.value == AttachmentOutgoingQuality.Medium.value
                ),
                BottomDialogItem(
                    value = AttachmentOutgoingQuality.Low.value,
                    title = 2131951770,
                    description = 2131951768,
                    iconId = 2131231335,
                    isChosen = currentQuality.value == AttachmentOutgoingQuality.Low.value
                )
            )

        }
    }

}
