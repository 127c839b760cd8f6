/*
 * Maps preview type strings to enum constants and groups the music, video and audio kinds as
 * media.
 */
package se.elvivel.android.domain.attachments

enum class LinkPreviewType(val value: String) {
    NoType("no_type"),
    NotChecked(""),

    MusicSong("music.song"),
    MusicAlbum("music.album"),
    MusicPlaylist("music.playlist"),
    MusicRadioStation("music.radio_station"),

    VideoMovie("video.movie"),
    VideoEpisode("video.episode"),
    VideoTvShow("video.tv_show"),
    VideoOther("video.other"),

    Image("image"),
    Video("video"),
    Audio("audio");

    /**
     * True for every Music* and Video* constant plus Audio, for example VideoOther; Image, NoType
     * and NotChecked give false.
     */
    val isMedia: Boolean
        get() = value.startsWith("music") || value.startsWith("video") || value == "audio"

    companion object {
        /**
         * Null or unrecognised strings give NotChecked.
         */
        fun fromValue(value: String?): LinkPreviewType {
            val map = LinkPreviewType.values().associateBy(LinkPreviewType::value)
            return map[value] ?: NotChecked
        }
    }
}
