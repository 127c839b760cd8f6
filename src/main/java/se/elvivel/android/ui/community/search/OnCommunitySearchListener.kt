/*
 * Receives the search result of whichever row the user tapped.
 */
package se.elvivel.android.ui.community.search

import se.elvivel.android.domain.api.SearchCommunityApi

interface OnCommunitySearchListener {
  fun onCommunityClick(community: SearchCommunityApi)
}
