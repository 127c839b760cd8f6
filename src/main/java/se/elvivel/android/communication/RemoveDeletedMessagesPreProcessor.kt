/*
 * Marker implementation of WsMessagePreProcessor.WebSocketPreProcessor with no members of its own.
 */
package se.elvivel.android.communication

class RemoveDeletedMessagesPreProcessor : WsMessagePreProcessor.WebSocketPreProcessor
