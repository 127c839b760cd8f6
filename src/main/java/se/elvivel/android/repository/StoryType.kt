/*
 * toStory picks VIDEO for video content types and IMAGE otherwise.
 */
package se.elvivel.android.repository

enum class StoryType {
    IMAGE,
    VIDEO
}
