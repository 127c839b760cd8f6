/*
 * Receives a tapped community together with the list it came from.
 */
package se.elvivel.android.ui.community.list

import se.elvivel.android.db.entity.CommunityEntity

interface OnCommunityClickListener {
	fun onCommunityClick(community: CommunityEntity, sourceType: OpenCommunitySourceType)
}
