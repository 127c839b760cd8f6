/*
 * Gives each message action a fixed integer code, from 1 to 20 in declaration order, exposed
 * through code.
 */
package se.elvivel.android.ui.chatview

enum class ActionOptions(val code: Int) {
    DELETE(1),
    COPY(2),
    FORWARD(3),
    SHARE(4),
    REMINDER_ADD(5),
    REMINDER_REMOVE(6),
    DELIVERY_STATUS(7),
    SAVE(8),
    DOODLE(9),
    DIRECT_MESSAGE(10),
    DEBUG(11),
    ADD_TO_FAVORITE(12),
    REMOVE_FROM_FAVORITE(13),
    REPLY(14),
    PIN_MESSAGE(15),
    UNPIN_MESSAGE(16),
    REPORT_USER(17),
    REACTION(18),
    REPORT_MESSAGE(19),
    READ_MODE(20);
}
