/*
 * Declares an empty class with no members, state or behavior.
 */
package se.elvivel.android.imagesviewer

class BaseMediaVisualizerFragmentKt
