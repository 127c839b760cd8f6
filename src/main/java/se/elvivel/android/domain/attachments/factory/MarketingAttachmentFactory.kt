/*
 * Declares MarketingAttachmentFactory as an empty singleton object without any members.
 */
package se.elvivel.android.domain.attachments.factory

object MarketingAttachmentFactory
