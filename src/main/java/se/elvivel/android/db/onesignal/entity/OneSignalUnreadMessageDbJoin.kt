/*
 * Declares an empty class with no members or Room annotations.
 */
package se.elvivel.android.db.onesignal.entity

class OneSignalUnreadMessageDbJoin
