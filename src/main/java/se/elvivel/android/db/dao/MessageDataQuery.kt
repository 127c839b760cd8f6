/*
 * Runs one prepared Room query inside a Callable and turns the first row into a MessageDataDbJoin,
 * or returns null when no row comes back. The cursor is read in two passes. The first pass goes
 * over every row and collects keys into eight maps keyed by string or long columns, and each map
 * is handed to a matching fill method on MainDao_Impl. The second pass maps only the first row
 * into a MessageDbEntity and looks up that row's related values in the same eight maps, so the
 * keys read in both passes must match exactly. The statement stays held by this object until it is
 * finalized.
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import java.util.concurrent.Callable

/**
 * Holds the dao whose database, converter and fill methods are used, and the statement to run.
 * Neither is replaced after construction, so every call() runs the same statement against the same
 * dao.
 */
internal class MessageDataQuery(
    private val dao: MainDao_Impl,
    private val statement: RoomSQLiteQuery,
) : Callable<MessageDataDbJoin?> {

    /**
     * Works in a fixed order: read column positions, collect keys from all rows, call the fill
     * methods, rewind, then map the first row. Any exception from the query, the fill methods or
     * the mapping reaches the caller after both finally blocks have run. A cursor with no rows
     * yields null.
     */
    override fun call(): MessageDataDbJoin? {
        // Paired with the call in the outer finally, which runs whether the body returns or
        // throws, so the two always bracket the query, the fill calls and the mapping.
        dao.getDatabase().c()
        try {
            // The cursor obtained here is closed by the inner finally on every path, including
            // when a fill method or the mapping throws.
            val cursor = DBUtil.c(dao.getDatabase(), statement, true)
            try {
                // The ints stored below serve as column positions for every Cursor getter in this
                // method. They are computed once, before any row is read, and both passes share
                // them.
                val columnIndexOrThrow = CursorUtil.b(cursor, "message_id_row")
                val columnIndexOrThrow2 = CursorUtil.b(cursor, "message_chat_id")
                val columnIndexOrThrow3 = CursorUtil.b(cursor, "message_chat_st_id")
                val columnIndexOrThrow4 = CursorUtil.b(cursor, "message_user_id")
                val columnIndexOrThrow5 = CursorUtil.b(cursor, "message_user_in_chat_id")
                val columnIndexOrThrow6 = CursorUtil.b(cursor, "message_server_id")
                val columnIndexOrThrow7 = CursorUtil.b(cursor, "message_stid")
                val columnIndexOrThrow8 = CursorUtil.b(cursor, "message_client_id")
                val columnIndexOrThrow9 = CursorUtil.b(cursor, "message_replied_msgid")
                val columnIndexOrThrow10 = CursorUtil.b(cursor, "message_replied_usrid")
                val columnIndexOrThrow11 = CursorUtil.b(cursor, "message_replied_txt")
                val columnIndexOrThrow12 = CursorUtil.b(cursor, "message_replied_attid")
                val columnIndexOrThrow13 = CursorUtil.b(cursor, "message_replied_atturl")
                val columnIndexOrThrow14 = CursorUtil.b(cursor, "message_replied_atttype")
                val columnIndexOrThrow15 = CursorUtil.b(cursor, "message_remind_at")
                val columnIndexOrThrow16 = CursorUtil.b(cursor, "message_is_favourite")
                val columnIndexOrThrow17 = CursorUtil.b(cursor, "message_is_notified")
                val columnIndexOrThrow18 = CursorUtil.b(cursor, "message_source_client_type")
                val columnIndexOrThrow19 = CursorUtil.b(cursor, "message_status")
                val columnIndexOrThrow20 = CursorUtil.b(cursor, "message_text")
                val columnIndexOrThrow21 = CursorUtil.b(cursor, "message_reach_text")
                val columnIndexOrThrow22 = CursorUtil.b(cursor, "message_is_event")
                val columnIndexOrThrow23 = CursorUtil.b(cursor, "message_is_from_me")
                val columnIndexOrThrow24 = CursorUtil.b(cursor, "message_time_received_at")
                val columnIndexOrThrow25 = CursorUtil.b(cursor, "message_time_created_at")
                val columnIndexOrThrow26 = CursorUtil.b(cursor, "message_attachment_local_file")
                val columnIndexOrThrow27 =
                    CursorUtil.b(cursor, "message_attachment_local_temp_file")
                val columnIndexOrThrow28 = CursorUtil.b(cursor, "message_attachment_mime")
                val columnIndexOrThrow29 = CursorUtil.b(cursor, "message_attachment_type")
                val columnIndexOrThrow30 = CursorUtil.b(cursor, "message_attachment_id")
                val columnIndexOrThrow31 = CursorUtil.b(cursor, "message_attachment_url_full")
                val columnIndexOrThrow32 = CursorUtil.b(cursor, "message_attachment_url_thumb")
                val columnIndexOrThrow33 =
                    CursorUtil.b(cursor, "message_attachment_url_mini_thumb")
                val columnIndexOrThrow34 =
                    CursorUtil.b(cursor, "message_attachment_url_micro_thumb")
                val columnIndexOrThrow35 = CursorUtil.b(cursor, "message_attachment_reference_id")
                val columnIndexOrThrow36 = CursorUtil.b(cursor, "message_attachment_duration")
                val columnIndexOrThrow37 = CursorUtil.b(cursor, "message_attachment_width")
                val columnIndexOrThrow38 = CursorUtil.b(cursor, "message_attachment_height")
                val columnIndexOrThrow39 = CursorUtil.b(cursor, "message_attachment_size")
                val columnIndexOrThrow40 = CursorUtil.b(cursor, "message_attachment_voice")
                val columnIndexOrThrow41 =
                    CursorUtil.b(cursor, "message_attachment_outgoing_quality")
                val columnIndexOrThrow42 = CursorUtil.b(cursor, "message_link_title")
                val columnIndexOrThrow43 = CursorUtil.b(cursor, "message_link_description")
                val columnIndexOrThrow44 = CursorUtil.b(cursor, "message_link_type")
                val columnIndexOrThrow45 = CursorUtil.b(cursor, "message_link")
                val columnIndexOrThrow46 = CursorUtil.b(cursor, "message_random")
                val columnIndexOrThrow47 = CursorUtil.b(cursor, "message_attachment_filename")
                val columnIndexOrThrow48 = CursorUtil.b(cursor, "message_event_type")
                val columnIndexOrThrow49 =
                    CursorUtil.b(cursor, "message_event_performer_user_id")
                val columnIndexOrThrow50 = CursorUtil.b(cursor, "message_event_target_user_id")
                val columnIndexOrThrow51 =
                    CursorUtil.b(cursor, "message_event_new_chat_avatar_id")
                val columnIndexOrThrow52 = CursorUtil.b(cursor, "message_event_old_username")
                val columnIndexOrThrow53 = CursorUtil.b(cursor, "message_event_new_username")
                val columnIndexOrThrow54 = CursorUtil.b(cursor, "message_event_new_chat_name")
                val columnIndexOrThrow55 =
                    CursorUtil.b(cursor, "message_event_new_chat_description")
                val columnIndexOrThrow56 = CursorUtil.b(cursor, "message_event_content")
                val columnIndexOrThrow57 =
                    CursorUtil.b(cursor, "message_event_performer_user_nickname")
                val columnIndexOrThrow58 =
                    CursorUtil.b(cursor, "message_event_target_user_nickname")
                val columnIndexOrThrow59 = CursorUtil.b(cursor, "message_quoted_server_id")
                val columnIndexOrThrow60 = CursorUtil.b(cursor, "message_pinned")
                val columnIndexOrThrow61 = CursorUtil.b(cursor, "message_pinned_by")
                val columnIndexOrThrow62 = CursorUtil.b(cursor, "message_pinned_at")
                val columnIndexOrThrow63 = CursorUtil.b(cursor, "message_audio_title")
                val columnIndexOrThrow64 = CursorUtil.b(cursor, "message_audio_genre")
                val columnIndexOrThrow65 = CursorUtil.b(cursor, "message_audio_album")
                val columnIndexOrThrow66 = CursorUtil.b(cursor, "message_audio_artist")
                val columnIndexOrThrow67 = CursorUtil.b(cursor, "message_location_latitude")
                val columnIndexOrThrow68 = CursorUtil.b(cursor, "message_location_longitude")
                val columnIndexOrThrow69 = CursorUtil.b(cursor, "message_group_comments_id")
                val columnIndexOrThrow70 = CursorUtil.b(cursor, "message_group_comments_st_id")
                val columnIndexOrThrow71 = CursorUtil.b(cursor, "message_comments_count")
                val columnIndexOrThrow72 = CursorUtil.b(cursor, "message_announcement_st_id")
                val columnIndexOrThrow73 = CursorUtil.b(cursor, "message_channel_st_id")
                // This column is read as nullable millis and goes through the dao's date-time
                // converter rather than being stored raw.
                val columnIndexOrThrow74 = CursorUtil.b(cursor, "message_story_active_till")
                // This column and the story id column below key the story-user and story maps.
                // Rows where they are NULL contribute no key.
                val columnIndexOrThrow75 = CursorUtil.b(cursor, "message_story_user_stid")
                val columnIndexOrThrow76 = CursorUtil.b(cursor, "message_story_id")
                val columnIndexOrThrow77 = CursorUtil.b(cursor, "attachment_text_fallback")
                val columnIndexOrThrow78 = CursorUtil.b(cursor, "message_show_in_conversation")
                val columnIndexOrThrow79 = CursorUtil.b(cursor, "message_action_for")
                // Eight collections, one for each related value in the result. String keys use
                // ArrayMap and long keys use LongSparseArray. Their keys come from the first pass,
                // and each fill method receives its map whole.
                val arrayMap = ArrayMap<String, UserBlockStatusDbJoin?>()
                // Despite its name this collection is a LongSparseArray, keyed by message_chat_id.
                val arrayMap2 = LongSparseArray<MutableList<MessageDbEntity>>()
                val longSparseArray2 = LongSparseArray<MessageDbEntity?>()
                val arrayMap3 = ArrayMap<String, MutableList<MessageDbEntity>>()
                val longSparseArray3 = LongSparseArray<MutableList<MessageDbEntity>>()
                val longSparseArray4 = LongSparseArray<MutableList<MessageDbEntity>>()
                val arrayMap4 = ArrayMap<String, StoryEntity?>()
                val arrayMap5 = ArrayMap<String, ChatUserDbEntity?>()
                // First pass: it visits every row, not only the first, so each map holds keys from
                // all returned rows even though only the first row becomes the result. An empty
                // cursor skips the loop and leaves all eight maps empty.
                while (cursor.moveToNext()) {
                    // A NULL user-in-chat id adds no key. Repeated ids collapse into one ArrayMap
                    // entry whose value starts as null. For example, rows with ids "a", NULL and
                    // "a" leave the single key "a".
                    if (!cursor.isNull(columnIndexOrThrow5)) {
                        arrayMap[cursor.getString(columnIndexOrThrow5)] = null
                    }
                    // The chat id is read with getLong and no null check, the same way it is read
                    // again when the result is built, so both reads produce the same key.
                    val key2 = cursor.getLong(columnIndexOrThrow2)
                    if (arrayMap2.g(key2) == null) {
                        arrayMap2.l(key2, ArrayList())
                    }
                    // Keyed by message_quoted_server_id, not message_replied_msgid. Unlike its
                    // neighbours this line has no presence check, so it runs on every row. The
                    // same column is read again for the replied slot of the result.
                    longSparseArray2.l(cursor.getLong(columnIndexOrThrow59), null)
                    // Only rows with a non-null stid add a key. An existing list for a repeated
                    // stid is kept, not replaced.
                    if (!cursor.isNull(columnIndexOrThrow7)) {
                        val key3 = cursor.getString(columnIndexOrThrow7)
                        if (arrayMap3[key3] == null) {
                            arrayMap3[key3] = ArrayList()
                        }
                    }
                    // Keyed by the message's server id from every row, with no null check.
                    val key4 = cursor.getLong(columnIndexOrThrow6)
                    if (longSparseArray3.g(key4) == null) {
                        longSparseArray3.l(key4, ArrayList())
                    }
                    // Keyed by message_id_row, the same column that supplies the row id of the
                    // entity built below.
                    val key5 = cursor.getLong(columnIndexOrThrow)
                    if (longSparseArray4.g(key5) == null) {
                        longSparseArray4.l(key5, ArrayList())
                    }
                    // Story id and story-user stid keys are added only when their columns are
                    // non-null, and their values stay null until the fill calls.
                    if (!cursor.isNull(columnIndexOrThrow76)) {
                        arrayMap4[cursor.getString(columnIndexOrThrow76)] = null
                    }
                    if (!cursor.isNull(columnIndexOrThrow75)) {
                        arrayMap5[cursor.getString(columnIndexOrThrow75)] = null
                    }
                }
                // Puts the cursor back before the first row once the first pass ends. The second
                // pass then positions itself with moveToFirst.
                cursor.moveToPosition(-1)
                // Each fill method receives its map after all keys are collected and before any
                // row is mapped. The values read back at the end reflect whatever the maps hold
                // after these eight calls. Moving a fill call below the mapping would make the
                // result read that map before the call.
                dao.fillUserBlockStatus(arrayMap)
                dao.fillChatMembers(arrayMap2)
                dao.fillRepliedMessages(longSparseArray2)
                dao.fillStidLists(arrayMap3)
                dao.fillServerIdLists(longSparseArray3)
                dao.fillIdLists(longSparseArray4)
                dao.fillStories(arrayMap4)
                dao.fillStoryUsers(arrayMap5)
                // Second pass, first row only. moveToFirst returns false on an empty cursor, which
                // gives a null result while both finally blocks still run.
                val result = if (cursor.moveToFirst()) {
                    val messageDbEntity = MessageDbEntity()
                    // Fields are copied column by column. Long and int columns are read without a
                    // null check. Text columns are checked with isNull first, so SQL NULL is
                    // passed on as Kotlin null.
                    messageDbEntity.P(cursor.getLong(columnIndexOrThrow))
                    messageDbEntity.t(cursor.getLong(columnIndexOrThrow2))
                    messageDbEntity.u(if (cursor.isNull(columnIndexOrThrow3)) null else cursor.getString(columnIndexOrThrow3))
                    messageDbEntity.y0(cursor.getLong(columnIndexOrThrow4))
                    messageDbEntity.z0(if (cursor.isNull(columnIndexOrThrow5)) null else cursor.getString(columnIndexOrThrow5))
                    messageDbEntity.o0(cursor.getLong(columnIndexOrThrow6))
                    messageDbEntity.r0(if (cursor.isNull(columnIndexOrThrow7)) null else cursor.getString(columnIndexOrThrow7))
                    messageDbEntity.v(cursor.getLong(columnIndexOrThrow8))
                    messageDbEntity.l0(cursor.getLong(columnIndexOrThrow9))
                    messageDbEntity.n0(cursor.getLong(columnIndexOrThrow10))
                    messageDbEntity.m0(if (cursor.isNull(columnIndexOrThrow11)) null else cursor.getString(columnIndexOrThrow11))
                    messageDbEntity.i0(if (cursor.isNull(columnIndexOrThrow12)) null else cursor.getString(columnIndexOrThrow12))
                    messageDbEntity.k0(if (cursor.isNull(columnIndexOrThrow13)) null else cursor.getString(columnIndexOrThrow13))
                    messageDbEntity.j0(if (cursor.isNull(columnIndexOrThrow14)) null else cursor.getString(columnIndexOrThrow14))
                    messageDbEntity.h0(cursor.getLong(columnIndexOrThrow15))
                    // Flag columns stored as integers become booleans by comparing with zero. A
                    // stored 0 gives false, and 1 or any other non-zero value such as 2 gives
                    // true.
                    messageDbEntity.M(cursor.getInt(columnIndexOrThrow16) != 0)
                    messageDbEntity.d0(cursor.getLong(columnIndexOrThrow17))
                    messageDbEntity.q0(cursor.getInt(columnIndexOrThrow18))
                    messageDbEntity.b0(cursor.getInt(columnIndexOrThrow19))
                    messageDbEntity.v0(if (cursor.isNull(columnIndexOrThrow20)) null else cursor.getString(columnIndexOrThrow20))
                    messageDbEntity.g0(if (cursor.isNull(columnIndexOrThrow21)) null else cursor.getString(columnIndexOrThrow21))
                    messageDbEntity.A(cursor.getInt(columnIndexOrThrow22) != 0)
                    messageDbEntity.c0(cursor.getInt(columnIndexOrThrow23) != 0)
                    messageDbEntity.x0(cursor.getLong(columnIndexOrThrow24))
                    messageDbEntity.w0(cursor.getLong(columnIndexOrThrow25))
                    messageDbEntity.U(if (cursor.isNull(columnIndexOrThrow26)) null else cursor.getString(columnIndexOrThrow26))
                    messageDbEntity.V(if (cursor.isNull(columnIndexOrThrow27)) null else cursor.getString(columnIndexOrThrow27))
                    messageDbEntity.N(if (cursor.isNull(columnIndexOrThrow28)) null else cursor.getString(columnIndexOrThrow28))
                    messageDbEntity.j(if (cursor.isNull(columnIndexOrThrow29)) null else cursor.getString(columnIndexOrThrow29))
                    messageDbEntity.e(cursor.getLong(columnIndexOrThrow30))
                    messageDbEntity.k(if (cursor.isNull(columnIndexOrThrow31)) null else cursor.getString(columnIndexOrThrow31))
                    messageDbEntity.m(if (cursor.isNull(columnIndexOrThrow32)) null else cursor.getString(columnIndexOrThrow32))
                    messageDbEntity.l(if (cursor.isNull(columnIndexOrThrow33)) null else cursor.getString(columnIndexOrThrow33))
                    messageDbEntity.f(if (cursor.isNull(columnIndexOrThrow34)) null else cursor.getString(columnIndexOrThrow34))
                    messageDbEntity.h(cursor.getLong(columnIndexOrThrow35))
                    messageDbEntity.c(cursor.getLong(columnIndexOrThrow36))
                    messageDbEntity.n(cursor.getInt(columnIndexOrThrow37))
                    messageDbEntity.d(cursor.getInt(columnIndexOrThrow38))
                    messageDbEntity.O(cursor.getLong(columnIndexOrThrow39))
                    messageDbEntity.A0(cursor.getInt(columnIndexOrThrow40) != 0)
                    messageDbEntity.g(cursor.getInt(columnIndexOrThrow41))
                    messageDbEntity.S(
                        if (cursor.isNull(
                                columnIndexOrThrow42
                            )
                        ) null else cursor.getString(columnIndexOrThrow42)
                    )
                    messageDbEntity.R(
                        if (cursor.isNull(
                                columnIndexOrThrow43
                            )
                        ) null else cursor.getString(columnIndexOrThrow43)
                    )
                    messageDbEntity.T(
                        if (cursor.isNull(
                                columnIndexOrThrow44
                            )
                        ) null else cursor.getString(columnIndexOrThrow44)
                    )
                    messageDbEntity.Q(if (cursor.isNull(columnIndexOrThrow45)) null else cursor.getString(columnIndexOrThrow45))
                    messageDbEntity.f0(if (cursor.isNull(columnIndexOrThrow46)) null else cursor.getString(columnIndexOrThrow46))
                    messageDbEntity.z(if (cursor.isNull(columnIndexOrThrow47)) null else cursor.getString(columnIndexOrThrow47))
                    messageDbEntity.L(if (cursor.isNull(columnIndexOrThrow48)) null else cursor.getString(columnIndexOrThrow48))
                    messageDbEntity.H(cursor.getLong(columnIndexOrThrow49))
                    messageDbEntity.J(cursor.getLong(columnIndexOrThrow50))
                    messageDbEntity.C(cursor.getLong(columnIndexOrThrow51))
                    messageDbEntity.G(if (cursor.isNull(columnIndexOrThrow52)) null else cursor.getString(columnIndexOrThrow52))
                    messageDbEntity.F(if (cursor.isNull(columnIndexOrThrow53)) null else cursor.getString(columnIndexOrThrow53))
                    messageDbEntity.E(if (cursor.isNull(columnIndexOrThrow54)) null else cursor.getString(columnIndexOrThrow54))
                    messageDbEntity.D(if (cursor.isNull(columnIndexOrThrow55)) null else cursor.getString(columnIndexOrThrow55))
                    messageDbEntity.B(if (cursor.isNull(columnIndexOrThrow56)) null else cursor.getString(columnIndexOrThrow56))
                    messageDbEntity.I(if (cursor.isNull(columnIndexOrThrow57)) null else cursor.getString(columnIndexOrThrow57))
                    messageDbEntity.K(if (cursor.isNull(columnIndexOrThrow58)) null else cursor.getString(columnIndexOrThrow58))
                    messageDbEntity.e0(cursor.getLong(columnIndexOrThrow59))
                    messageDbEntity.Y(cursor.getInt(columnIndexOrThrow60) != 0)
                    messageDbEntity.Z(cursor.getLong(columnIndexOrThrow61))
                    messageDbEntity.a0(cursor.getLong(columnIndexOrThrow62))
                    messageDbEntity.r(if (cursor.isNull(columnIndexOrThrow63)) null else cursor.getString(columnIndexOrThrow63))
                    messageDbEntity.q(if (cursor.isNull(columnIndexOrThrow64)) null else cursor.getString(columnIndexOrThrow64))
                    messageDbEntity.o(if (cursor.isNull(columnIndexOrThrow65)) null else cursor.getString(columnIndexOrThrow65))
                    messageDbEntity.p(if (cursor.isNull(columnIndexOrThrow66)) null else cursor.getString(columnIndexOrThrow66))
                    // Latitude and longitude are the only columns read as doubles, and neither has
                    // a null check.
                    messageDbEntity.W(cursor.getDouble(columnIndexOrThrow67))
                    messageDbEntity.X(cursor.getDouble(columnIndexOrThrow68))
                    // The comments group id and the comment count are the only long columns
                    // checked with isNull, so they can stay null instead of being read as a
                    // number.
                    messageDbEntity.x(if (cursor.isNull(columnIndexOrThrow69)) null else cursor.getLong(columnIndexOrThrow69))
                    messageDbEntity.y(if (cursor.isNull(columnIndexOrThrow70)) null else cursor.getString(columnIndexOrThrow70))
                    messageDbEntity.w(if (cursor.isNull(columnIndexOrThrow71)) null else cursor.getLong(columnIndexOrThrow71))
                    messageDbEntity.b(if (cursor.isNull(columnIndexOrThrow72)) null else cursor.getString(columnIndexOrThrow72))
                    messageDbEntity.s(if (cursor.isNull(columnIndexOrThrow73)) null else cursor.getString(columnIndexOrThrow73))
                    // The story expiry reaches the dao's date-time converter as nullable millis,
                    // so a NULL column is passed in as null. The converter's return value is what
                    // the entity receives.
                    messageDbEntity.s0(
                        dao.getDateTimeConverter().fromMillis(
                            if (cursor.isNull(columnIndexOrThrow74)) null else cursor.getLong(
                                columnIndexOrThrow74
                            )
                        )
                    )
                    messageDbEntity.u0(if (cursor.isNull(columnIndexOrThrow75)) null else cursor.getString(columnIndexOrThrow75))
                    messageDbEntity.t0(if (cursor.isNull(columnIndexOrThrow76)) null else cursor.getString(columnIndexOrThrow76))
                    messageDbEntity.i(if (cursor.isNull(columnIndexOrThrow77)) null else cursor.getString(columnIndexOrThrow77))
                    messageDbEntity.p0(cursor.getInt(columnIndexOrThrow78) != 0)
                    messageDbEntity.a(if (cursor.isNull(columnIndexOrThrow79)) null else cursor.getString(columnIndexOrThrow79))
                    // The join takes the entity plus eight related values, one from each map,
                    // looked up with the same column reads used as keys in the first pass. The
                    // three list slots fall back to an empty mutable list when the lookup gives
                    // null. The user-block status, replied message, story and story-user slots
                    // have no fallback and may be null.
                    MessageDataDbJoin(
                        messageDbEntity,
                        if (cursor.isNull(columnIndexOrThrow5)) null else arrayMap[cursor.getString(
                            columnIndexOrThrow5
                        )],
                        arrayMap2.g(cursor.getLong(columnIndexOrThrow2)) ?: mutableListOf(),
                        longSparseArray2.g(cursor.getLong(columnIndexOrThrow59)),
                        (if (cursor.isNull(columnIndexOrThrow7)) {
                            // A NULL stid skips the map and takes the empty-list fallback below.
                            // This matches the first pass, which added no key for it.
                            null
                        } else {
                            arrayMap3[cursor.getString(
                                columnIndexOrThrow7
                            )]
                        }) ?: mutableListOf(),
                        longSparseArray3.g(cursor.getLong(columnIndexOrThrow6)) ?: mutableListOf(),
                        longSparseArray4.g(cursor.getLong(columnIndexOrThrow)) ?: mutableListOf(),
                        if (cursor.isNull(columnIndexOrThrow76)) {
                            // Without a story id there is no story lookup, so this slot is null.
                            null
                        } else arrayMap4[cursor.getString(
                            columnIndexOrThrow76
                        )],
                        if (cursor.isNull(columnIndexOrThrow75)) {
                            // Likewise, a NULL story-user stid leaves this slot null.
                            null
                        } else arrayMap5[cursor.getString(
                            columnIndexOrThrow75
                        )]
                    )
                } else {
                    // With no rows the method still reaches the line below and returns null.
                    null
                }
                // mark the transaction as successful before it is ended
                dao.getDatabase().r()
                // Returning from inside the try first runs the inner finally, which closes the
                // cursor, and then the outer finally.
                return result
            } finally {
                // Closed before the outer finally runs, so the cursor never outlives the call.
                cursor.close()
            }
        } finally {
            // Runs last on every path, after the cursor has been closed.
            dao.getDatabase().h()
        }
    }

    /**
     * The statement is released only here, when this object is finalized. call() itself never
     * releases it, so it stays held for as long as this Callable is reachable.
     */
    protected fun finalize() {
        statement.release()
    }
}
