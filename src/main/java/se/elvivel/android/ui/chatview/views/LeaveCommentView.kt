/*
 * Inflates the leave-comment layout straight into this LinearLayout, then binds the generated
 * ViewLeaveCommentBinding to this view so callers reach the children through viewBinding.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewLeaveCommentBinding

class LeaveCommentView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet, 0, 0) {
    val viewBinding: ViewLeaveCommentBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_leave_comment, this)
        viewBinding = ViewLeaveCommentBinding.bind(this)
    }
}
