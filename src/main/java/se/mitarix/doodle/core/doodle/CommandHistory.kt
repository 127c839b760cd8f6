/*
 * Linear undo history kept as a list with a cursor. Pushing discards every command after the
 * cursor and appends the new one. Pushing does not execute the command.
 */
package se.mitarix.doodle.core.doodle

import se.mitarix.doodle.core.ICommand
import java.util.LinkedList

class CommandHistory(val listener: OnHistoryChangedListener) {

    val commands: MutableList<ICommand> = LinkedList()

    /**
     * -1 means no current command, and current then returns null.
     */
    var currentIndex = -1

    val current: ICommand?
        get() = if (currentIndex >= 0) commands[currentIndex] else null

    fun push(command: ICommand) {
        // Remove any commands in future
        commands.subList(++currentIndex, commands.size).clear()

        commands.add(command)

        listener.onHistoryChanged()
    }

    interface OnHistoryChangedListener {
        fun onHistoryChanged()
    }
}
