package se.mitarix.doodle.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import se.elvivel.android.R
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.doodle.ui.listener.OnTextEditedListener

/**
 * Text editor over the doodle canvas. It edits [layer], or new text when the layer is null, and
 * hands the result to the hosting activity, which must implement OnTextEditedListener.
 */
class TextFragment : Fragment() {

    var layer: TextLayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_doodle_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.doodle_text_input)
        input.setText(layer?.text.orEmpty())
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                (activity as OnTextEditedListener).onTextEdited(layer, input.text.toString())
                true
            } else {
                false
            }
        }
        input.requestFocus()
        (requireContext().getSystemService(InputMethodManager::class.java))?.showSoftInput(input, 0)
    }
}
