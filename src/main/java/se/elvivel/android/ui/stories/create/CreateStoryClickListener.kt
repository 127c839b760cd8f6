/*
 * Routes the story editor's buttons, each identified by an integer action code, to work on
 * CreateStoryActivity, its view model and the resumed page fragment. The two "to photo" actions
 * hide their tool and keyboard first. They then either add a new text layer to the fragment's
 * doodle view or restyle and reposition the layer the activity is editing. Next they animate it to
 * a horizontally centred spot near the top and post a ShowTextLayerRunnable that makes it
 * interactive again after 250 ms. The other actions reveal the link label field, undo, post the
 * done events, finish, launch the media picker, or open the typed link.
 */
package se.elvivel.android.ui.stories.create

import android.view.View
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.util.extensions.openLink

/**
 * The action is fixed per listener instance, so each button gets its own listener; any value
 * without its own branch falls through to opening the link.
 */
class CreateStoryClickListener(
    val activity: CreateStoryActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            ACTION_ADD_TEXT_TO_PHOTO -> {
                with(activity.viewModel) {
                    // The tool and keyboard are hidden even when no layer ends up being placed
                    // below.
                    textToolVisible.value = false
                    textKeyboardVisible.value = false
                    restoreUi()
                }
                // A non-null currentTextLayer means an existing layer is being edited; null means
                // a new layer is created.
                var textLayer = activity.currentTextLayer
                val text = activity.viewBinding.textInput.text.toString()
                // The holder lets the runnable posted later read the same reference this branch
                // assigns when it creates a new layer.
                val layer = Ref.ObjectRef<TextLayer?>()
                layer.element = textLayer
                // With no resumed fragment nothing is drawn, yet currentTextLayer is still cleared
                // after this block.
                activity.findResumedFragment()?.let { imageFragment ->
                    if (text.isNotBlank()) {
                        if (layer.element == null) {
                            imageFragment.viewBinding.doodleView.addTextLayer(
                                text = text,
                                textSize = imageFragment.resources.getDimensionPixelSize(R.dimen.dove_big_font_size)
                                    .toFloat()
                            )
                            layer.element = imageFragment.viewBinding.doodleView.currentLayer as TextLayer
                            imageFragment.viewBinding.doodleView.setLayerType(
                                View.LAYER_TYPE_SOFTWARE,
                                layer.element!!.strokePaint
                            )
                            imageFragment.viewBinding.doodleView.setLayerType(
                                View.LAYER_TYPE_SOFTWARE,
                                layer.element!!.textPaint
                            )
                        } else {
                            // The existing layer is first moved back to the fragment's
                            // savedCoordinates, so those must be set whenever currentTextLayer is
                            // non-null, or the !! throws.
                            layer.element!!.applyTransform(
                                x = imageFragment.savedCoordinates!!.textX,
                                y = imageFragment.savedCoordinates!!.textY,
                                rotationDegrees = imageFragment.savedCoordinates!!.textAngle,
                                scale = imageFragment.savedCoordinates!!.textScale
                            )
                            layer.element!!.apply {
                                // The view's current typeface goes onto both paints, but the
                                // selected colour goes only onto the text paint, so the stroke
                                // keeps its colour; mTypeface must be non-null.
                                val typeface = imageFragment.viewBinding.doodleView.mTypeface!!
                                textPaint.typeface = typeface
                                strokePaint.typeface = typeface
                                textPaint.color = imageFragment.viewBinding.doodleView.mSelectedColor
                            }
                            layer.element!!.setText(text)
                        }
                        // The layer stays non-interactive while it animates, and
                        // ShowTextLayerRunnable switches it back on.
                        layer.element!!.interactive = false

                        // Centres the layer horizontally: a 1080 px wide view and 400 px wide
                        // content give (1080 - 400) * 0.5 = 340 px.
                        val leftBounds = (imageFragment.viewBinding.doodleView.width
                                - layer.element!!.contentBounds.width()) * 0.5f
                        // The target y is 60 dp converted by dpToPx plus the fragment's
                        // editTextTopPadding, and rotation and scale are reset to 0 and 1.
                        layer.element!!.animateTo(
                            x = leftBounds,
                            y = 60.dpToPx(imageFragment.requireContext()).toFloat() + imageFragment.editTextTopPadding,
                            rotation = 0f, scale = 1f
                        )
                        layer.element!!.setVisible(true)
                        // Mode 1 marks text and mode 0 marks links, but the runnable handles both
                        // the same way.
                        imageFragment.viewBinding.doodleView.postDelayed(
                            ShowTextLayerRunnable(
                                1,
                                layer
                            ), 250L
                        )
                    }
                }
                activity.currentTextLayer = null
            }
            // Follows the same flow as the text action, using link styling and a URL carried by
            // the layer.
            ACTION_ADD_LINK_TO_PHOTO -> {
                with(activity.viewModel) {
                    linkToolVisible.value = false
                    linkKeyboardVisible.value = false
                    restoreUi()
                }
                // Falls back to the URL when no link text was entered
                val text = activity.viewBinding.textLinkInput.run {
                    // Here text is the label field's content, so a blank label with the URL "x"
                    // yields the label "x".
                    if (text.toString().isBlank()) {
                        activity.viewBinding.linkInput.text
                    } else {
                        text
                    }.toString()
                }
                // With a blank URL nothing is placed and currentTextLayer is kept, though the tool
                // is already hidden.
                if (activity.viewBinding.linkInput.text.toString().isNotBlank()) {
                    var textLayer = activity.currentTextLayer
                    val textUrl = activity.viewBinding.linkInput.text.toString()
                    val layer = Ref.ObjectRef<TextLayer?>()
                    layer.element = textLayer
                    activity.findResumedFragment()?.let { imageFragment ->
                        if (text.isNotBlank()) {
                            if (layer.element == null) {
                                // Builds a link layer with a medium font size, a link widget
                                // holding the URL, a background with 20 dp rounded corners and 20
                                // dp padding, and a clip icon padded by 8 dp; the !! throws if the
                                // drawable cannot be loaded.
                                imageFragment.viewBinding.doodleView.addTextLayer(
                                    text = text,
                                    textSize = imageFragment.resources
                                        .getDimensionPixelSize(R.dimen.hug_medium_font_size)
                                        .toFloat(),
                                    widgetType = TextLayer.WidgetType.Link(textUrl),
                                    background = TextLayer.TextBackgroundData(
                                        roundedCorners = 20.dpToPx(imageFragment.requireContext())
                                            .toFloat(),
                                        paddingPx = 20.dpToPx(imageFragment.requireContext())
                                            .toFloat(),
                                        color = imageFragment.requireContext()
                                            .getColor(R.color.button_action_background)
                                    ),
                                    widget = TextLayer.IconData(
                                        icon = ContextCompat.getDrawable(
                                            imageFragment.requireContext(),
                                            R.drawable.ic_clip
                                        )!!,
                                        paddingPx = 8.dpToPx(imageFragment.viewBinding.doodleView.context)
                                    )
                                )
                                layer.element = imageFragment.viewBinding.doodleView.currentLayer as TextLayer
                                imageFragment.viewBinding.doodleView.setLayerType(
                                    View.LAYER_TYPE_SOFTWARE,
                                    layer.element!!.strokePaint
                                )
                                imageFragment.viewBinding.doodleView.setLayerType(
                                    View.LAYER_TYPE_SOFTWARE,
                                    layer.element!!.textPaint
                                )
                            } else {
                                // Unlike the text action, this branch leaves typeface, colour and
                                // the layer's URL as they are and only repositions the layer and
                                // replaces its text.
                                layer.element!!.applyTransform(
                                    x = imageFragment.savedCoordinates!!.textX,
                                    y = imageFragment.savedCoordinates!!.textY,
                                    rotationDegrees = imageFragment.savedCoordinates!!.textAngle,
                                    scale = imageFragment.savedCoordinates!!.textScale
                                )
                                layer.element!!.setText(text)
                            }
                            layer.element!!.interactive = false

                            val leftBounds = (imageFragment.viewBinding.doodleView.width -
                                    layer.element!!.contentBounds.width()) * 0.5f
                            layer.element!!.animateTo(
                                x = leftBounds,
                                y = 60.dpToPx(imageFragment.requireContext()).toFloat() + imageFragment.editTextTopPadding,
                                rotation = 0f, scale = 1f
                            )
                            layer.element!!.setVisible(true)
                            imageFragment.viewBinding.doodleView.postDelayed(
                                ShowTextLayerRunnable(
                                    0,
                                    layer
                                ), 250L
                            )
                        }
                    }
                    // Cleared only when a URL was given.
                    activity.currentTextLayer = null
                }
            }
            // Swaps the add-link prompt for the label input and focuses it.
            ACTION_ADD_LINK -> {
                activity.viewBinding.addLinkText.apply {
                    visibility = View.GONE
                }
                activity.viewBinding.textLinkInput.apply {
                    visibility = View.VISIBLE
                }
                activity.viewBinding.textLinkInput.requestFocus()
            }
            ACTION_UNDO -> {
                // Does nothing when no fragment is resumed.
                activity.findResumedFragment()?.viewBinding?.doodleView?.undo()
            }
            // The main menu event is posted before the done event, and then progress is shown.
            ACTION_DONE -> {
                with(activity.viewModel) {
                    showMainMenuEvent.postUnitEvent()
                    doneEvent.postUnitEvent()
                    setProgressVisible(true)
                }
            }
            ACTION_DISMISS -> {
                activity.finish()
            }
            ACTION_ADD_MEDIA -> activity.mediaPickerLauncher.launch(Unit)
            else -> activity.openLink(activity.viewBinding.linkInput.text.toString())
        }
    }

    /**
     * Codes run from 0 to 7; ACTION_OPEN_LINK has no branch of its own and is handled by the else
     * case.
     */
    companion object {
        const val ACTION_ADD_TEXT_TO_PHOTO = 0
        const val ACTION_ADD_LINK_TO_PHOTO = 1
        const val ACTION_ADD_LINK = 2
        const val ACTION_UNDO = 3
        const val ACTION_DONE = 4
        const val ACTION_DISMISS = 5
        const val ACTION_ADD_MEDIA = 6
        const val ACTION_OPEN_LINK = 7
    }
}
