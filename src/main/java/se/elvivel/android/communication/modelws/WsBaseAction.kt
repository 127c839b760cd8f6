/*
 * Empty open base class that WsActionUserUpdated extends.
 */
package se.elvivel.android.communication.modelws

open class WsBaseAction
