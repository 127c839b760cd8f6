/*
 * Loads and exposes the admins of one community and holds a pending navigation request for its
 * screen.
 */
package se.elvivel.android.ui.community.adminlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity

class CommunityAdminListViewModel(private val repository: CommunityRepository) : ViewModel() {

    val openPermissionData = MutableLiveData<CommunityMemberPermissionActivity.OpenCommunityPermissionData>()

    /**
     * Sets the id before launching, so getCommunityAdminsLiveData works right after; results reach
     * the UI only through the observed stream.
     */
    fun updateAdmins(communityId: String) {
        this.communityId = communityId
        viewModelScope.launch {
            repository.updateCommunityAdmins(communityId)
        }
    }

    /**
     * Reading it before updateAdmins throws UninitializedPropertyAccessException.
     */
    lateinit var communityId: String

    /**
     * Each call builds a new LiveData, rebuilding every item from its member and
     * memberCommunityData.
     */
    fun getCommunityAdminsLiveData(): LiveData<List<CommunityRepository.CommunityMember>> {
        return repository.observeCommunityAdmins(communityId).map { list ->
            list.map { CommunityRepository.CommunityMember(it.member, it.memberCommunityData) }
        }.asLiveData(viewModelScope.coroutineContext)
    }
}
