/*
 * Serializable, immutable per-chat settings copied from a ChatSettingsBuilder whose setters are
 * internal, so only this module can fill one. A builder can be seeded from existing settings, have
 * some fields changed, and then build a new instance. Several read-only aliases expose the stored
 * fields under other names, and equals and hashCode cover all seven stored fields.
 */
package se.elvivel.android.domain

import java.io.Serializable

open class ChatSettings(builder: ChatSettings.ChatSettingsBuilder) : Serializable {
    val soundMode: Int
    val vibrateMode: Int
    val previewMode: Int
    val lightMode: Int
    val notificationPriority: Int
    val retentionDays: Int
    val muted: Boolean

    // Wire names: soundMode = all_invite, notificationPriority = max_size, retentionDays = pin_message_rules.
    val mode: Int get() = soundMode
    /**
     * mode and muteSetting both read soundMode, so all three always hold the same value.
     */
    val muteSetting: Int get() = soundMode
    /**
     * Alias of notificationPriority; it has no storage of its own.
     */
    val position: Int get() = notificationPriority
    /**
     * Alias of retentionDays; it has no storage of its own.
     */
    val pinMessagePermission: Int get() = retentionDays
    /** The chat's reaction-message setting (the debug text shows muted as "Reaction message"). */
    val canReactDirectly: Boolean get() = muted

    class ChatSettingsBuilder : Serializable {
        var soundMode: Int = 0
            internal set
        var vibrateMode: Int = 0
            internal set
        var previewMode: Int = 0
            internal set
        var lightMode: Int = 0
            internal set
        var notificationPriority: Int = 0
            internal set
        var retentionDays: Int = 0
            internal set
        var muted: Boolean = false
            internal set

        constructor() {}

        /**
         * Copies every stored field of existing settings, so a caller can change a few of them and
         * build a new ChatSettings.
         */
        constructor(chatSettings: ChatSettings) {
            this.soundMode = chatSettings.soundMode
            this.vibrateMode = chatSettings.vibrateMode
            this.previewMode = chatSettings.previewMode
            this.lightMode = chatSettings.lightMode
            this.notificationPriority = chatSettings.notificationPriority
            this.retentionDays = chatSettings.retentionDays
            this.muted = chatSettings.muted
        }
    }

    companion object {}

    /**
     * Copies each value out of the builder, so later builder changes do not reach this instance.
     */
    init {
        this.soundMode = builder.soundMode
        this.vibrateMode = builder.vibrateMode
        this.previewMode = builder.previewMode
        this.lightMode = builder.lightMode
        this.notificationPriority = builder.notificationPriority
        this.retentionDays = builder.retentionDays
        this.muted = builder.muted
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass instead of using an is-check means a subclass instance never equals
        // a plain ChatSettings with the same values, which keeps equals symmetric.
        if (other == null || javaClass != other.javaClass) return false

        val settings = other as ChatSettings

        if (soundMode != settings.soundMode) return false
        if (vibrateMode != settings.vibrateMode) return false
        if (previewMode != settings.previewMode) return false
        if (lightMode != settings.lightMode) return false
        if (notificationPriority != settings.notificationPriority) return false
        return if (retentionDays != settings.retentionDays) false else muted == settings.muted

    }

    override fun hashCode(): Int {
        var result = soundMode
        result = 31 * result + vibrateMode
        result = 31 * result + previewMode
        result = 31 * result + lightMode
        result = 31 * result + notificationPriority
        result = 31 * result + retentionDays
        // 1231 and 1237 are the codes java.lang.Boolean.hashCode gives for true and false.
        result = 31 * result + if (muted) 1231 else 1237
        return result
    }
}
