/*
 * Declares an empty class with no properties, members or behavior.
 */
package se.elvivel.android.domain.api

class SuggestedChatStatus
