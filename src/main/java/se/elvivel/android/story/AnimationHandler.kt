package se.elvivel.android.story

/**
 * Base of the story's timed value handlers (TimerHandler). Its own members are lost; TimerHandler
 * calls none of them.
 */
abstract class AnimationHandler
