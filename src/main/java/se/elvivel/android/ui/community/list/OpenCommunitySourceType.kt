/*
 * Tags where a community was opened, each with a string value.
 */
package se.elvivel.android.ui.community.list

enum class OpenCommunitySourceType(val value: String) {
	HIGHLIGHTED("highlighted"),
	CURATED("curated"),
	SUGGESTED("suggested"),
	CURATED_DIALOG("curated_dialog")
}
