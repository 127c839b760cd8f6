package se.elvivel.android.db.entity.join

/** The chat builder's name for a user row with its block status. */
typealias BlockStatusJoin = UserBlockStatusDbJoin
