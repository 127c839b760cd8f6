/*
 * Declares an empty class with no fields or members.
 */
package se.elvivel.android.db.entity.join

class ChannelMemberDataDbJoin
