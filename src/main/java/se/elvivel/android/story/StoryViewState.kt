/*
 * The phases a story viewer can be in, from list preloading to paused viewing.
 */
package se.elvivel.android.story

enum class StoryViewState {
    PreloadingList,
    Loading,
    Ready,
    Viewing,
    Failed,
    Answering,
    ViewingPaused
}
