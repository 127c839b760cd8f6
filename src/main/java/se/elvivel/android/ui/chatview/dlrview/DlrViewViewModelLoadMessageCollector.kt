/*
 * Turns each MessageUsersDlr emission into one list of DlrRowData, with one row per recipient, and
 * emits that list downstream. For every user in the chosen map it looks up that user's delivery
 * record and compares the message's sequenceId with the record's createdTime and readTime. From
 * that it picks a status of 1, 2 or 3 and an optional time to show.
 */
package se.elvivel.android.ui.chatview.dlrview

import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.MessageUsersDlr
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.message.MessageChannel

class DlrViewViewModelLoadMessageCollector(
    private val collector: FlowCollector<List<DlrViewViewModel.DlrRowData>>,
    private val viewModel: DlrViewViewModel
) : FlowCollector<MessageUsersDlr> {

    override suspend fun emit(value: MessageUsersDlr) {
        value.let { (message, chat, users, lstDlr) ->
            val myId = viewModel.currentUser.userId
            val isGroup = chat.isGroup
            // In a group where the current user's id is not a key of mutedUsers, rows come from
            // mutedUsers; otherwise, including every non-group chat, they come from
            // usersNotRemoved.
            val source =
                if (isGroup && !users.mutedUsers.containsKey(myId)) users.mutedUsers else users.usersNotRemoved
            val rowDataList = ArrayList<DlrViewViewModel.DlrRowData>(source.size)
            for (user in source.values) {

                val dlr =
                    lstDlr.dlrsById[user.userId]
                // A user with no record gets 0 for both values, which sends the row to the first
                // branch below with status 1 and the message's display time.
                val serverReceivedTime = dlr?.createdTime ?: 0
                val deliveredTime = dlr?.readTime ?: 0
                val viaSms = (dlr?.sourceChannel ?: MessageChannel.Unknown) == MessageChannel.Sms

                var time: SupertextTime? = null
                val status: Int = when {
                    message.messageIds.sequenceId <= 0 || serverReceivedTime <= 0 -> {
                        // we don't know
                        time = message.getDisplayTime()
                        1
                    }
                    // This branch matches once readTime has reached sequenceId. Outside SMS the
                    // status is 3, and the record's deliveredTime is shown only on an exact match;
                    // via SMS the status is 2. For example, sequenceId 5 with readTime 5, not via
                    // SMS, gives status 3 with deliveredTime.
                    message.messageIds.sequenceId <= deliveredTime -> {
                        when {
                            !viaSms -> {
                                if (message.messageIds.sequenceId == deliveredTime) {
                                    time = dlr!!.deliveredTime
                                }

                                3
                            }
                            // message is read by receiver
                            message.messageIds.sequenceId == deliveredTime -> {
                                time = dlr!!.deliveredTime // Delivered on sms.
                                2
                            }
                            else -> {
                                2
                            }
                        }
                    }
                    // This matches when readTime < sequenceId <= createdTime. Every sub-case gives
                    // status 2, and sentTime is shown only when sequenceId equals createdTime. For
                    // example, sequenceId 6, createdTime 6 and readTime 5 give status 2 with
                    // sentTime.
                    deliveredTime + 1 <= message.messageIds.sequenceId && message.messageIds.sequenceId <= serverReceivedTime -> {
                        when {
                            !viaSms -> {
                                if (message.messageIds.sequenceId == serverReceivedTime) {
                                    time = dlr!!.sentTime
                                }

                                2
                            }
                            message.messageIds.sequenceId == serverReceivedTime -> {
                                // message is received by the server (sms sent)
                                time = dlr!!.sentTime // Sent on sms.
                                2
                            }
                            else -> {
                                2
                            }
                        }
                    }
                    else -> {
                        // message.sequenceId > serverReceivedTime
                        // not received by the server
                        if (message.messageIds.sequenceId > serverReceivedTime) {
                            // This is reached only when sequenceId exceeds createdTime, so the row
                            // shows the message's display time with status 1.
                            time = message.getDisplayTime()
                        }
                        1
                    }
                }

                rowDataList.add(
                    DlrViewViewModel.DlrRowData(
                        user,
                        message,
                        status,
                        time,
                        viaSms,
                    )
                )
            }

            // One complete list is emitted for each upstream value, replacing earlier lists rather
            // than patching them.
            collector.emit(rowDataList)
        }
    }
}
