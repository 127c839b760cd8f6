/*
 * Resolves feature flags by name, checking in order a debug override from ForcedFeatureDebug, then
 * the server's map, then a client default, and otherwise returning false. The client defaults come
 * from the SupportedFeature constants in the companion, which init copies into supportedFeatures.
 * FeaturesBuilder turns a list of ServerFeature entries into the name-keyed map that the
 * constructor takes. ServerFeature can also be built from a database row, where a stored value of
 * 1 means enabled.
 */
package se.elvivel.android.domain

import java.io.Serializable
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.db.entity.AppFeatureDbEntity

/**
 * serverFeatures is keyed by feature name; isFeatureEnabled checks it before any client default.
 */
class RemoteConfigSupertextBackend(val serverFeatures: Map<String, ServerFeature>) : Serializable {

    /**
     * Filled once during construction in the order of the add calls below; being an ArrayList,
     * callers can still change it afterwards.
     */
    val supportedFeatures: ArrayList<SupportedFeature>

    init {
        // Each override only delegates to super, so lookups and removal behave as in a plain
        // ArrayList and match by SupportedFeature.equals, which compares both name and enabled.
        val supportedFeatures = object : ArrayList<SupportedFeature>() {
            override fun contains(elementToFind: SupportedFeature): Boolean {
                return super.contains(elementToFind)
            }

            override fun indexOf(elementToFind: SupportedFeature): Int {
                return super.indexOf(elementToFind)
            }

            override fun lastIndexOf(elementToFind: SupportedFeature): Int {
                return super.lastIndexOf(elementToFind)
            }

            override fun remove(elementToRemove: SupportedFeature): Boolean {
                return super.remove(elementToRemove)
            }
        }
        // A constant's default is consulted by isFeatureEnabled only if it is added here; a name
        // missing from both this list and the server map resolves to false. COMMUNITIES and
        // PIN_CHATS are not added separately because they return objects already in the list.
        supportedFeatures.add(ALLOW_BROADCAST_GROUPS)
        supportedFeatures.add(ALLOW_SEND_DLR_REQUESTS)
        supportedFeatures.add(ALLOW_RECEIVE_DLR_REQUESTS)
        supportedFeatures.add(ALLOW_DLR_UI)
        supportedFeatures.add(ALLOW_PRESENCE_REQUESTS)
        supportedFeatures.add(ALLOW_PRESENCE_UI)
        supportedFeatures.add(ALLOW_SEND_YO)
        supportedFeatures.add(ALLOW_SEND_VIDEO)
        supportedFeatures.add(ALLOW_SEND_AUDIO)
        supportedFeatures.add(ALLOW_SIMPLE_ATTACHMENTS)
        supportedFeatures.add(ALLOW_CHANGE_GROUP_AVATAR_SETTINGS)
        supportedFeatures.add(ALLOW_ADD_GROUP_AVATAR_CREATING)
        supportedFeatures.add(ALLOW_CHANGE_DELIVERY_CHANNEL)
        supportedFeatures.add(ALLOW_MUTE)
        supportedFeatures.add(ALLOW_ADMIN_MANAGEMENT)
        supportedFeatures.add(ALLOW_CHANGE_AVATAR)
        supportedFeatures.add(DISABLE_PHONE_NUMBER_AND_OPERATOR)
        supportedFeatures.add(EASY_JOIN)
        supportedFeatures.add(LONG_MESSAGE_CONFIRMATION_DELETE)
        supportedFeatures.add(SUGGESTED_GROUPS)
        supportedFeatures.add(ALLOW_EMPTY_CHAT)
        supportedFeatures.add(ALLOW_MESSAGE_DELETE)
        supportedFeatures.add(ALLOW_PINNING_CONVERSATIONS)
        supportedFeatures.add(SAVE_MESSAGE)
        supportedFeatures.add(ALLOW_ATTACHMENTS_HISTORY)
        supportedFeatures.add(ALLOW_REPLY_TO_MESSAGE)
        supportedFeatures.add(ALLOW_PINNING_MESSAGES)
        supportedFeatures.add(ALLOW_BLOCK_USER_V2)
        supportedFeatures.add(ALLOW_LOCATION_SHARE_V2)
        supportedFeatures.add(ENABLE_GROUP_DESCRIPTION)
        supportedFeatures.add(ALLOW_CHAT_CREATION_ADMINS)
        supportedFeatures.add(ENABLE_REFERRER_REPORTING)
        supportedFeatures.add(ALLOW_PNG)
        supportedFeatures.add(MESSAGE_REACTIONS)
        supportedFeatures.add(ENABLE_USER_MENTIONS)
        supportedFeatures.add(ALLOW_COMMUNITIES)
        supportedFeatures.add(ALLOW_GET_MESSAGE_FROM_PUSH)
        supportedFeatures.add(AI_PERSONAS)
        supportedFeatures.add(CALLING)
        supportedFeatures.add(CREATE_WITHOUT_MEMBERS)

        this.supportedFeatures = supportedFeatures
    }

    /**
     * Worked example for "android-allow-send-yo" when it is not forced: if the server map lacks
     * it, the client default true is returned; if the server sends it with enabled false, false is
     * returned; a name unknown to both gives false.
     */
    fun isFeatureEnabled(forcedFeatureDebug: ForcedFeatureDebug, feature: String): Boolean {
        return if (forcedFeatureDebug.isFeatureForced(feature)) {
            forcedFeatureDebug.isForcedEnabled(feature)
        } else {
            // A server entry wins even when it is false, because the elvis chain falls through
            // only when no entry exists and the lookup yields null.
            serverFeatures[feature]?.enabled
                ?: supportedFeatures.find { it.name == feature }?.let {
                    // If feature is not found on server - use the client's default for it.
                    it.enabled
                }
                ?: false
        }
    }

    /**
     * key and alias both return name, so any of the three can be used interchangeably as the
     * lookup string.
     */
    class SupportedFeature(val name: String, val enabled: Boolean) {

        val key: String get() = name
        val alias: String get() = name

        override fun toString(): String {
            return "$name\t->\t$enabled"
        }

        /**
         * Equality needs both name and enabled to match, so a SupportedFeature with the same name
         * but the opposite default is not equal and is not found by contains or indexOf.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SupportedFeature) return false
            if (name != other.name) return false
            if (enabled != other.enabled) return false
            return true
        }

        /**
         * Combines the same two fields as equals, so equal instances hash alike; enabled adds 1 or
         * 0.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + if (enabled) 1 else 0
            return result
        }
    }

    /**
     * Callers add entries to features and then call build; entries with the same name overwrite
     * earlier ones, so the last one added wins.
     */
    class FeaturesBuilder() {

        val features = ArrayList<ServerFeature>()
        fun build(): RemoteConfigSupertextBackend {
            val serverFeatures = mutableMapOf<String, ServerFeature>()
            features.forEach {
                serverFeatures[it.name] = it
            }
            return RemoteConfigSupertextBackend(serverFeatures)
        }
    }

    /**
     * No equals override here, so two ServerFeature objects compare by identity even when name and
     * enabled match.
     */
    class ServerFeature(val name: String, val enabled: Boolean) {

        /**
         * enabled is true only when the stored value is exactly 1; any other value, such as 0 or
         * 2, reads as disabled.
         */
        constructor(
            appFeatureDbEntity: AppFeatureDbEntity
        ) : this(
            name = appFeatureDbEntity.name,
            enabled = appFeatureDbEntity.value == 1
        )

        override fun toString(): String {
            return "$name\t->\t$enabled"
        }
    }

    /**
     * The private constants can only be reached through supportedFeatures or by passing their name
     * string to isFeatureEnabled.
     */
    companion object {

        private val ALLOW_BROADCAST_GROUPS = SupportedFeature("android-allow-broadcast-groups", true)
        val ALLOW_SEND_DLR_REQUESTS = SupportedFeature("android-allow-send-dlr-requests", true)
        val ALLOW_RECEIVE_DLR_REQUESTS = SupportedFeature("android-allow-receive-dlr-requests", true)
        val ALLOW_DLR_UI = SupportedFeature("android-allow-dlr-ui", true)
        val ALLOW_PRESENCE_UI = SupportedFeature("android-allow-presence-ui", true)
        val ALLOW_PRESENCE_REQUESTS = SupportedFeature("android-allow-presence-requests", true)
        val ALLOW_SEND_YO = SupportedFeature("android-allow-send-yo", true)
        private val ALLOW_SEND_VIDEO = SupportedFeature("android-allow-send-video", true)
        val ALLOW_SEND_AUDIO = SupportedFeature("android-allow-send-audio", true)
        val ALLOW_SIMPLE_ATTACHMENTS = SupportedFeature("android-allow-simple-attachments", false)
        val ALLOW_CHANGE_GROUP_AVATAR_SETTINGS = SupportedFeature("android-allow-change-group-avatar-settings", true)
        private val ALLOW_ADD_GROUP_AVATAR_CREATING = SupportedFeature("android-allow-add-group-avatar-creating", true)
        private val ALLOW_CHANGE_DELIVERY_CHANNEL = SupportedFeature("android-allow-change-delivery-channel", true)
        private val ALLOW_MUTE = SupportedFeature("android-allow-mute", true)
        val ALLOW_ADMIN_MANAGEMENT = SupportedFeature("android-allow-admin-management", true)
        private val ALLOW_CHANGE_AVATAR = SupportedFeature("android-allow-change-avatar", true)
        private val DISABLE_PHONE_NUMBER_AND_OPERATOR = SupportedFeature("android-disable-phone-number-and-operator", false)
        val EASY_JOIN = SupportedFeature("android-easy-join", true)
        val LONG_MESSAGE_CONFIRMATION_DELETE = SupportedFeature("android-long-message-confirmation-delete", false)
        private val SUGGESTED_GROUPS = SupportedFeature("android-suggested-groups", false)
        private val ALLOW_EMPTY_CHAT = SupportedFeature("android-allow-empty-chat", false)
        val ALLOW_MESSAGE_DELETE = SupportedFeature("android-allow-message-delete", false)
        val ALLOW_PINNING_CONVERSATIONS = SupportedFeature("android-allow-pinning-conversations", false)
        val SAVE_MESSAGE = SupportedFeature("android-save-message", false)
        val ALLOW_ATTACHMENTS_HISTORY = SupportedFeature("android-allow-attachments-history", false)
        val ALLOW_REPLY_TO_MESSAGE = SupportedFeature("android-allow-reply-to-message", false)
        val ALLOW_PINNING_MESSAGES = SupportedFeature("android-allow-pinning-messages", false)
        val ALLOW_BLOCK_USER_V2 = SupportedFeature("android-allow-block-user-v2", false)
        val ALLOW_LOCATION_SHARE_V2 = SupportedFeature("android-allow-location-share-v2", false)
        val ENABLE_REFERRER_REPORTING = SupportedFeature("android-enable-referrer-reporting", false)
        val ALLOW_CHAT_CREATION_ADMINS = SupportedFeature("android-allow-chat-creation-admins", false)
        val ALLOW_PNG = SupportedFeature("android-allow-png", false)
        val ENABLE_GROUP_DESCRIPTION = SupportedFeature("android-enable-group-description", false)
        val MESSAGE_REACTIONS = SupportedFeature("android-message-reactions", false)
        val ENABLE_USER_MENTIONS = SupportedFeature("android-enable-user-mentions", false)
        val ALLOW_COMMUNITIES = SupportedFeature("android-allow-communities", false)
        val ALLOW_GET_MESSAGE_FROM_PUSH = SupportedFeature("android-allow-get-message-from-push", true)
        val AI_PERSONAS = SupportedFeature("android-ai-personas", false)
        val CALLING = SupportedFeature("android-calling", false)
        val CREATE_WITHOUT_MEMBERS = SupportedFeature("android-create-without-members", false)
        /**
         * These getters return the same instances as ALLOW_COMMUNITIES and
         * ALLOW_PINNING_CONVERSATIONS, not new features.
         */
        val COMMUNITIES get() = ALLOW_COMMUNITIES
        val PIN_CHATS get() = ALLOW_PINNING_CONVERSATIONS
    }
}
