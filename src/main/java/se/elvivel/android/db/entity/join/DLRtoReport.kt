/*
 * Holds a message id and a user id as a pair, with no Room annotations.
 */
package se.elvivel.android.db.entity.join

class DLRtoReport(
    val messageId:Long,
    val userId:Long
)
