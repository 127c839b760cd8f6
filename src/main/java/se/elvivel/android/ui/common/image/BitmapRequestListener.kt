/*
 * Declares no members, so it can serve only as a marker type.
 */
package se.elvivel.android.ui.common.image

interface BitmapRequestListener
