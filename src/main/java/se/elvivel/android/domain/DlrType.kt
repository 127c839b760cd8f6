/*
 * Three states declared in the order Undefined, Delivered, Read, so their ordinals are 0, 1 and 2.
 */
package se.elvivel.android.domain

enum class DlrType() {
    Undefined,
    Delivered,
    Read;

    companion object {

    }
}
