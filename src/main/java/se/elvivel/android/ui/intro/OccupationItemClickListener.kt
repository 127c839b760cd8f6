package se.elvivel.android.ui.intro

import android.view.View
import android.widget.AdapterView
import se.elvivel.android.db.entity.join.OccupationVariantDbJoin

class OccupationItemClickListener(private val item: Any, private val mode: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val mode = mode
        // The adapter may be filtered, so the chosen row is read from the adapter itself.
        val selected = parent?.getItemAtPosition(position)
        when (mode) {
            0 -> {
                item as InterestOccupationFragment
                item.viewModel.let {
                    // The chosen row is matched against the interest list; no match
                    // or a list not yet loaded does nothing.
                    it.userInterestsLiveData.value?.firstOrNull { join -> join.occupation.occupationName == selected }?.let { interest ->
                        //Interests variants
                        it.occupationVariantsLiveData.value = interest.variants
                        it.occupationVariantHintLiveData.value = interest.occupation.occupationName
                        // Mode 1 finds the chosen interest by matching this value, so it must be
                        // set before a variant is picked.
                        it.meBuilder.country = interest.occupation.occupationId
                    }
                }
            }
            1 -> {
                item as InterestOccupationFragment
                item.viewModel.let {
                    it.userInterestsLiveData.value?.let { interestWithVariants ->
                        it.meBuilder.run {
                            // No interest matching the stored id leaves postalCode unchanged.
                            interestWithVariants.firstOrNull { obj: OccupationVariantDbJoin -> obj.occupation.occupationId == country }
                                ?.let { userInterest ->
                                    //Variant set as any other variables
                                    userInterest.variants.firstOrNull { v -> v.occupationVariantName == selected }
                                        ?.let { variant -> postalCode = variant.occupationVariantId }
                                }
                        }
                    }
                }
            }
            // Only modes 0 and 1 are used; the mention-suggestion click of the library's
            // RichEditorView that stood here reached its private fields and stays with the library.
            else -> {}
        }
    }
}
