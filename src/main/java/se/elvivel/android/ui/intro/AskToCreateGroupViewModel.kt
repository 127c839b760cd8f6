/*
 * Holds the three navigation events that the activity observes. The code shown here never emits
 * any of them, so they must be set from outside this class. Both constructor dependencies stay
 * publicly exposed.
 */
package se.elvivel.android.ui.intro

import androidx.lifecycle.ViewModel

import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

class AskToCreateGroupViewModel(
    val statsModule: StatsModule,
    val featureGate: FeatureGate
) : ViewModel() {

    val chatCreationEvent = MutableEventLiveData<ChatCreationOptions>()
    val openMainEvent = MutableEventUnitLiveData()
    val openCommunityListEvent = MutableEventUnitLiveData()
}
