/*
 * Contract for undoable edits: execute applies, undo reverts, canMerge reports merging.
 */
package se.mitarix.doodle.core

interface ICommand {
    fun execute()
    fun undo()
    fun canMerge(): Boolean
}
