package se.elvivel.android.ui.intro

import android.view.View
import android.widget.AdapterView
import android.text.Selection
import android.view.inputmethod.InputMethodManager
import com.linkedin.android.spyglass.mentions.MentionSpan
import com.linkedin.android.spyglass.mentions.Mentionable
import com.linkedin.android.spyglass.ui.RichEditorView
import se.elvivel.android.db.entity.join.OccupationVariantDbJoin

class OccupationItemClickListener(private val item: Any, private val mode: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val mode = mode
        when (mode) {
            0 -> {
                item as InterestOccupationFragment
                item.viewModel.let {
                    // The item id is used as an index into the interest list; an out-of-range id
                    // or a list not yet loaded does nothing.
                    it.userInterestsLiveData.value?.get(id.toInt())?.let { interest ->
                        //Interests variants
                        it.joinLiveData.value = interest.variants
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
                                    postalCode = userInterest.variants[id.toInt()].occupationVariantId
                                }
                        }
                    }
                }
            }
            else -> {
                item as RichEditorView
                val suggestionsAdapter = item.n

                val mention: Mentionable = suggestionsAdapter.getItem(position) as Mentionable
                item.let {
                    val editText = it.i
                    editText?.let {
                        if (editText.i != null) {
                            val text = editText.getEditableText()
                            val cursor: Int = editText.getSelectionStart()
                            val start: Int = editText.i.e(text, cursor)
                            val end: Int = editText.i.d(text, cursor)

                            // Only a non-empty range that lies inside the text is replaced;
                            // otherwise only the suggestion list is cleared.
                            if (start >= 0 && start < end && end <= text.length) {
                                val mentionSpan: MentionSpan = it.t?.let { config ->
                                    MentionSpan(mention, config)
                                } ?: MentionSpan(mention)
                                val mentionName: String = mention.D0()
                                // Raised around the edit and lowered once the span is in place.
                                editText.o = true
                                text.replace(start, end, mentionName)
                                // E.g. start 4 and a 4-character name: the span covers 4 to 8 and
                                // the cursor goes to 8.
                                val mentionSpanEnd = start + mentionName.length
                                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either
                                // edge is not pulled into the mention.
                                text.setSpan(mentionSpan, start, mentionSpanEnd, 33)
                                Selection.setSelection(text, mentionSpanEnd)
                                editText.c(text)
                                editText.o = false
                                if (editText.l.size > 0) {
                                    text.toString()
                                    for (watcher in editText.l) {
                                    }
                                }
                                editText.k?.Z1(false)
                                (editText.context.getSystemService("input_method") as? InputMethodManager)?.restartInput(
                                    editText
                                )
                            }
                        }
                        // Runs whether or not a mention was inserted, so the suggestions always
                        // close after a tap.
                        suggestionsAdapter.n.clear()
                        suggestionsAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
