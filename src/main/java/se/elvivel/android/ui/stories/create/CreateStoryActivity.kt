/*
 * Runs a story editor in which picked or shared media become pages of a ViewPager2, and a strip of
 * thumbnails picks the visible page. The view model holds the editor's UI state as LiveData values
 * and one-shot events. onCreate maps each of them onto a view's visibility or onto the doodle view
 * of the page found by findResumedFragment. Callbacks from the control bar, page fragments,
 * sticker dialog and media picker mostly set that state or act on that same page. Sending goes
 * through the privacy dialog, which hands every page's draft to a foreground upload service and
 * closes the editor. Text and link editing share currentTextLayer, which a page change or an undo
 * resets to null.
 */
package se.elvivel.android.ui.stories.create

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.doodle.core.drawing.DrawingLayer
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.hideKeyboard
import se.mitarix.utils.showToastResId
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCreateStoryBinding
import se.elvivel.android.domain.Sticker
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.store.StickerStoreUtil
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.mediapicker.MediaPicker

/**
 * Implements the listener interfaces of the thumbnail strip, control bar, page fragments, sticker
 * dialog and media picker, so each of those components calls back into this one activity.
 */
class CreateStoryActivity : BaseActivity(R.layout.activity_create_story),
        PageImageIndicatorAdapter.PreviewClickListener, ControlEditStoriesView.ControlStoriesListener,
        CreateImageStoryPageFragment.StoryImagePageListener, CreateVideoStoryPageFragment.StoryVideoPageListener,
        StickerPickDialog.StickerDialogListener, MediaPicker.MediaPickerCallback {
    val viewBinding by viewBinding(ActivityCreateStoryBinding::bind)
    /**
     * Resolved through Koin and scoped to this activity, so its state outlives a configuration
     * change while the observers below are registered again on each onCreate.
     */
    val viewModel by viewModel<CreateStoryViewModel>()
    /**
     * Assigned early in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pageImageIndicatorAdapter: PageImageIndicatorAdapter
    /**
     * Assigned in onCreate before the stories observer is registered, so that observer always
     * finds it set.
     */
    lateinit var createStoryDisplayAdapter: CreateStoryDisplayAdapter
    /**
     * The text or link layer last selected on the current page. onTextLinkSelected and
     * onTextLayerSelected set it; undo removes it from the page and the link preview opens its
     * link.
     */
    var currentTextLayer: TextLayer? = null
    /**
     * A null result means the privacy dialog was dismissed, and the editor stays open. A chosen
     * visibility sends every page to the upload service and ends the editor.
     */
    val mediaPickerLauncher = registerForActivityResult(ChooseStoryVisibilityBottomDialogActivity.Companion.SelectStoryPrivacy()) {
        val selection = it ?: return@registerForActivityResult
        viewBinding.progressBar.visibility = View.VISIBLE
        // Every attached page that is a StoryCreator becomes one draft, in fragment manager order.
        val drafts = supportFragmentManager.fragments
            .filterIsInstance<CreateStoryViewModel.StoryCreator>()
            .map(CreateStoryViewModel.StoryCreator::createStory)
        val intent = Intent(this, UploadStoriesForegroundService::class.java)
        intent.putExtra("data", SendStoriesData(selection, drafts))
        // A foreground service lets the upload continue after this activity finishes.
        ContextCompat.startForegroundService(this, intent)
        finish()
    }
    /**
     * Created on first use, which is onCreate's gallery request or a forwarded activity or
     * permission result.
     */
    val mediaPicker: MediaPicker by lazy {
        MediaPicker(this, null, this)
    }

    /**
     * Filled with sticker packs by the flow observer in onCreate and shown by onStickerClicked.
     */
    val stickerPickDialog: StickerPickDialog by lazy {
        StickerPickDialog(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint statusBarColor
        // itself.
        window?.also {
            val color = ContextCompat.getColor(this, R.color.primary)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = color
        }
        pageImageIndicatorAdapter = PageImageIndicatorAdapter(
                this)

        viewBinding.run {
            pageIndicator.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = pageImageIndicatorAdapter
                // With no item animator, a change of the highlighted thumbnail redraws at once.
                itemAnimator = null
            }
            createStoryDisplayAdapter = CreateStoryDisplayAdapter(this@CreateStoryActivity).apply {
                // Starts with no pages; the stories event fills it once the view model has built
                // them.
                storyData = emptyList()
            }
            viewPager.apply {
                adapter = createStoryDisplayAdapter
                // Swipes are off, so the page changes only through onPreviewClicked, when a
                // thumbnail is tapped.
                isUserInputEnabled = false
                // Pages within 30 of the current one stay created, so each page keeps its doodle
                // layers when the user moves through the preview strip.
                offscreenPageLimit = 30
            }

            // A share intent supplies the content and the gallery opens only when the extra is
            // absent. An extra that is present but null or without content leaves the editor with
            // no pages.
            if (intent.hasExtra(EXTRA_TO_SHARE)) {
                val toShare = intent.getSerializableExtra(EXTRA_TO_SHARE) as AppShareIntents?
                if (toShare?.hasContent() == true) {
                    viewModel.setupStoriesFromShare(toShare)
                }
            } else {
                // Each picker result callback below hands its results, or an empty list, to
                // viewModel.onPickResults.
                mediaPicker.openGalleryToSelectMedia(
                    MediaPicker.OpenPickOptions(true, true, true, 30, false, false, true, false, true, 30_000L)
                )
            }

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewModel.setProgressVisible(true)
                    // emptyPlaceholder is a one-shot flag. It is cleared here, so only the next
                    // page selection takes the cancel path, which opens the text editor through
                    // cancelEvent. Later selections reset the layer and menu through the load and
                    // finish events.
                    if (viewModel.emptyPlaceholder) {
                        viewModel.emptyPlaceholder = false
                        viewModel.cancelEvent.postUnitEvent()
                        viewModel.resetUi()
                    } else {
                        viewModel.loadStoriesEvent.postUnitEvent()
                        viewModel.finishEvent.postUnitEvent()
                    }
                    // The selected layer belongs to the page being left, so undo and the link
                    // preview must not act on it.
                    currentTextLayer = null
                }
            })
            // The text and link editors' done buttons put the typed text on the page as a layer.
            textView.setOnClickListener(CreateStoryClickListener(this@CreateStoryActivity, CreateStoryClickListener.ACTION_ADD_TEXT_TO_PHOTO))
            linkView.setOnClickListener(CreateStoryClickListener(this@CreateStoryActivity, CreateStoryClickListener.ACTION_ADD_LINK_TO_PHOTO))

            // Shows the field for a display label, which stays hidden until asked for.
            addLinkText.setOnClickListener {
                control.openAddLinkText()
                addLinkText.visibility = View.GONE
                textLinkInput.visibility = View.VISIBLE
            }

            undoButton.setOnClickListener {
                // Removes the selected text layer. Clearing the selection afterwards means a second
                // tap does nothing until another layer is selected.
                currentTextLayer?.let { layer ->
                    findResumedFragment()?.viewBinding?.doodleView?.removeLayer(layer)
                }
                currentTextLayer = null
            }

            doneDraw.setOnClickListener {
                viewModel.doneEvent.postUnitEvent()
            }

            viewModel.run {
                // Each emitted list replaces the dialog's stickers entirely, so packs that are
                // gone from the repository also leave the dialog.
                stickerRepository.getStickerPacksFlow().asLiveData(viewModelScope.coroutineContext)
                    .observe(this@CreateStoryActivity, {
                        stickerPickDialog.run {
                            stickers.clear()
                            stickers.addAll(it)
                        }
                    })

                // Disables the drawing layer of the visible page when drawing is confirmed.
                doneEvent.observe(this@CreateStoryActivity, EventObserver {
                    findResumedFragment()?.also { fragment ->
                        fragment.viewBinding.doodleView.run {
                            (getLayer(drawingLayerId) as DrawingLayer).enabled = false
                        }
                    }
                })

                // A new thumbnail list always moves the highlight back to the first entry.
                indicators.observe(this@CreateStoryActivity, EventObserver {
                    pageImageIndicatorAdapter.run {
                        differ.submitList(it)
                        setSelectedPage(0)
                    }
                })

                // storyData is swapped in one assignment, so every page is rebound.
                stories.observe(this@CreateStoryActivity, EventObserver {
                    createStoryDisplayAdapter.storyData = it
                    createStoryDisplayAdapter.notifyDataSetChanged()
                })

                showIndicators.observe(this@CreateStoryActivity, {
                    pageIndicator.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                videoVisible.observe(this@CreateStoryActivity, {
                    backButton.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                scrollEnabled.observe(this@CreateStoryActivity, {
                    doneDraw.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                // The value becomes the undo button's horizontal bias within its ConstraintLayout,
                // from 0 at the start edge to 1 at the end edge. The params are set again so the
                // new bias is laid out.
                overlayAlpha.observe(this@CreateStoryActivity, {
                    undoButton.run {
                        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.horizontalBias = it
                        setLayoutParams(layoutParams)
                    }
                })

                loadStoriesEvent.observe(this@CreateStoryActivity, EventObserver {
                    findResumedFragment()?.also { fragment ->
                        fragment.viewBinding.doodleView.run {
                            setCurrentLayerId(0)
                        }
                    }
                })

                // The control view may not be measured yet, so the menu setup waits for a layout
                // pass. The listener removes itself after the first pass that gives a width and
                // height above zero. While the control stays GONE its size is 0, so the listener
                // waits until it is shown.
                finishEvent.observe(this@CreateStoryActivity, EventObserver {
                    control.run {
                        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if(this@run.measuredWidth > 0 && this@run.measuredHeight > 0) {
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    showMainMenu()
                                    // The first font and the first colour become the saved
                                    // defaults that onTextClicked later applies. Each list must
                                    // start with an item of the cast type, or the cast throws.
                                    selectedSavedFont = fontItems[0] as ColorFontAdapter.ColorFontItem.FontItem
                                    selectedSavedColor = colorDrawItems[0] as ColorFontAdapter.ColorFontItem.ColorDrawItem
                                }
                            }
                        })
                    }
                })

                showMainMenuEvent.observe(this@CreateStoryActivity, EventObserver {
                    control.showMainMenu()
                })

                textToolVisible.observe(this@CreateStoryActivity, {
                    textView.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                linkToolVisible.observe(this@CreateStoryActivity, {
                    linkView.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                // Focusing the input and showing the keyboard, or hiding it, follows the editor
                // state without further calls.
                textKeyboardVisible.observe(this@CreateStoryActivity, {
                    if (it) {
                        textInput.focusAndShowKeyboard()
                    } else {
                        this@CreateStoryActivity.hideKeyboard()
                    }
                })

                linkKeyboardVisible.observe(this@CreateStoryActivity, {
                    if (it) {
                        linkInput.focusAndShowKeyboard()
                    } else {
                        this@CreateStoryActivity.hideKeyboard()
                    }
                })

                undoButtonVisible.observe(this@CreateStoryActivity, {
                    undoButton.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                sendButtonVisible.observe(this@CreateStoryActivity, {
                    nextButton.visibility =
                        if (it) View.VISIBLE else View.GONE
                })

                controlVisible.observe(this@CreateStoryActivity, {
                    control.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                muteCheckBoxVisible.observe(this@CreateStoryActivity, {
                    muteCheckBox.visibility =
                            if (it) View.VISIBLE else View.GONE
                })

                // Opens the text editor with no typeface or colour, so the control's defaults
                // apply.
                cancelEvent.observe(this@CreateStoryActivity, EventObserver {
                    control.openEditText(null, null)
                })
            }

            // The back button also opens the privacy dialog; it does not leave the editor.
            backButton.setOnClickListener {
                mediaPickerLauncher.launch(Unit)
            }

            muteCheckBox.addOnCheckedStateChangedListener(VideoPageCheckedListener(this@CreateStoryActivity))
            nextButton.setOnClickListener {
                mediaPickerLauncher.launch(Unit)
            }

            // Acts only when the selected layer is a link. A plain text layer or no selection does
            // nothing. Uri.parse does not check the string, so a malformed link fails only at
            // startActivity.
            linkPreview.setOnClickListener {
                (currentTextLayer?.type as? TextLayer.WidgetType.Link)?.run {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this.link))
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // no app can open the link
                    }
                }
            }
        }
    }

    /**
     * Changing the item fires onPageSelected, which resets the selected layer and the menus for
     * the new page.
     */
    override fun onPreviewClicked(position: Int) {
        viewBinding.viewPager.setCurrentItem(position)
    }

    /**
     * Returns the first resumed fragment in fragment manager order. If that fragment is not a
     * CreateImageStoryPageFragment, the result is null without looking further, and every doodle
     * action that uses it does nothing.
     */
    fun findResumedFragment(): CreateImageStoryPageFragment? {
        for (f in supportFragmentManager.fragments) {
            if (f.isResumed) return f as? CreateImageStoryPageFragment
        }
        return null
    }

    /**
     * The media picker handles its own request codes first and returns true when it has done so. A
     * RC_COMPOSE result closes the editor and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mediaPicker.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        when (requestCode) {
            RC_COMPOSE -> {
                finish()
            }
        }
    }

    /**
     * Grant results are forwarded so the picker can continue its gallery or camera request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * If the layer's text equals its link, the label field stays hidden and the add-label button
     * shows; otherwise the field shows the layer's text. With a null layer both values are null
     * and equal, so a null layer takes the add-label path with empty inputs.
     */
    override fun onTextLinkSelected(layer: TextLayer?) {
        val data = (layer?.type as? TextLayer.WidgetType.Link)?.link
        currentTextLayer = layer
        viewBinding.run {
            linkInput.setText(data.orEmpty())
            if (data != layer?.text) {
                addLinkText.visibility = View.GONE
                textLinkInput.visibility = View.VISIBLE
                textLinkInput.setText(layer?.text.orEmpty())
            } else {
                addLinkText.visibility = View.VISIBLE
                textLinkInput.visibility = View.GONE
                textLinkInput.setText("")
            }

            // An empty menu and a hidden submenu leave only the link editor on screen.
            control.showMenu(listOf())
            control.binding.subMenu.visibility = View.GONE
            viewModel.run {
                linkToolVisible.value = true
                linkKeyboardVisible.value = true
                undoButtonVisible.value = false
                videoVisible.value = false
                showIndicators.value = false
                sendButtonVisible.value = false
            }
        }
    }

    /**
     * A null layer opens the editor empty, with no typeface or colour taken from a layer.
     */
    override fun onTextLayerSelected(layer: TextLayer?) {
        currentTextLayer = layer
        viewBinding.run {
            textInput.setText(layer?.text.orEmpty())
            viewModel.resetUi()
            control.openEditText(layer?.textPaint?.typeface, layer?.textPaint?.color)
        }
    }

    /**
     * Worked case: active true, isEmpty false, one page. Controls, undo, doneDraw and send are
     * hidden, and the main-menu and done events are posted. When edit mode turns off, controls and
     * send are shown again.
     */
    override fun onEditModeChanged(active: Boolean, isEmpty: Boolean) {
        viewModel.run {
            controlVisible.value = !active

            // The undo button needs both edit mode off and toolActive, which onToolActiveChanged
            // keeps up to date.
            undoButtonVisible.value = !active && toolActive

            // scrollEnabled drives doneDraw's visibility, so doneDraw shows only when edit mode is
            // off and the page is empty.
            scrollEnabled.value = !active && isEmpty

            if(!isEmpty) {
                showMainMenuEvent.postUnitEvent()
                doneEvent.postUnitEvent()
            }

            // Send is hidden only while editing a single-page story. With several pages it stays
            // visible during edit mode.
            sendButtonVisible.value = !(active && !hasMultiplePages)
        }
    }

    override fun onToolActiveChanged(active: Boolean) {
        viewModel.run {
            // Stored so that onEditModeChanged can combine it with the edit state later.
            toolActive = active
            undoButtonVisible.value = active
        }
    }

    override fun onToolbarStateChanged(visible: Boolean) {
        viewModel.run {
            // Reads the views rather than the view model; the textToolVisible and linkToolVisible
            // observers keep them in step.
            val isText = viewBinding.textView.isVisible
            val isLink = viewBinding.linkView.isVisible

            controlVisible.value = true

            undoButtonVisible.value = visible && !isText && !isLink

            muteCheckBoxVisible.value = false
        }
    }

    /**
     * Mirrors the page's mute state onto the shared checkbox, then swaps the control bar for that
     * checkbox.
     */
    override fun onMuteChanged(muted: Boolean) {
        viewBinding.muteCheckBox.isChecked = muted
        viewModel.run {
            undoButtonVisible.value = false
            controlVisible.value = false
            muteCheckBoxVisible.value = true
        }
    }

    override fun onPhotoCaptured(file: File) {
    }

    override fun onMediaSelectionResults(results: GalleryPickResults) {
        // A null result list is treated the same as an empty selection.
        viewModel.onPickResults(results.pickResults.orEmpty())
    }

    override fun onSingleMediaSelected(result: GalleryPickResults.PickResult) {
        viewModel.onPickResults(listOf(result))
    }

    override fun onBackgroundImageClicked() {
        findResumedFragment()?.selectBackgroundImage()
    }

    override fun onNoMediaSelected() {
        viewModel.onPickResults(emptyList())
    }

    override fun onVideoCaptured(file: File) {
    }

    override fun onError(reason: String) {
    }

    override fun onClose() {
        StickerStoreUtil.openStickerStore(this)
    }

    /**
     * A dialog that is already open is left alone, so repeated taps do not show it twice.
     */
    override fun onStickerClicked() {
        stickerPickDialog.run {
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * The progress bar stays up until the load succeeds or fails. On success the sticker goes to
     * whichever image page is resumed at that moment. Glide.with(this) ties the request to this
     * activity, so it is cleared when the activity is destroyed.
     */
    override fun onStickerSelected(sticker: Sticker) {
        viewBinding.progressBar.visibility = View.VISIBLE
        Glide.with(this).asBitmap().load(sticker.imageUrl).into(
                object : CustomTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        showToastResId(R.string.stxt_couldnt_download_stickers_toast)
                        viewBinding.progressBar.visibility =
                                View.GONE
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        viewBinding.progressBar.visibility = View.GONE
                        findResumedFragment()?.also {
                            it.viewBinding.doodleView.run {
                                addImageLayer(resource)
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
    }

    /**
     * Applies the colour to both the text input and the page's doodle view, so typed text and new
     * strokes match.
     */
    override fun onColorSelected(colorDrawItem: ColorFontAdapter.ColorFontItem.ColorDrawItem) {
        viewBinding.textInput.run {
            setTextColor(colorDrawItem.color)
        }

        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setDrawingColor(colorDrawItem.color)
            }
        }
    }

    /**
     * Applies the font to both the input preview and the page's doodle view.
     */
    override fun onFontSelected(colorItem: ColorFontAdapter.ColorFontItem.FontItem) {
        viewBinding.textInput.run {
            typeface = colorItem.typeface
        }
        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setTypeface(colorItem.typeface)
            }
        }
    }

    override fun onBackgroundColorSelected(item: ColorFontAdapter.ColorFontItem.ColorBackgroundItem) {
        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setDoodleBackgroundColor(item.color)
            }
        }
    }

    /**
     * Starts a new text entry with the saved font and colour that the finishEvent observer set,
     * then makes layer 0 current on the page.
     */
    override fun onTextClicked() {
        viewBinding.textInput.run {
            typeface = viewBinding.control.selectedSavedFont.typeface
            setTextColor(viewBinding.control.selectedSavedColor.color)
            setText("")
            viewModel.resetUi()
            findResumedFragment()?.also {
                it.viewBinding.doodleView.run {
                    setCurrentLayerId(0)
                }
            }
        }
    }

    override fun onBrushClicked() {
        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setDrawingTool(2)
            }
        }
    }

    override fun onMarkerClicked() {
        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setDrawingTool(1)
            }
        }
    }

    /**
     * Hides progress and posts the load event, whose observer makes layer 0 current on the visible
     * page.
     */
    override fun onBackgroundClicked() {
        viewModel.run {
            setProgressVisible(false)
            loadStoriesEvent.postUnitEvent()
        }
    }

    /**
     * Starts a new link with empty inputs. This is the same screen state as selecting a layer
     * whose text equals its link.
     */
    override fun onLinkClicked() {
        viewBinding.run {
            addLinkText.visibility = View.VISIBLE
            textLinkInput.visibility = View.GONE
            textLinkInput.setText("")
            linkInput.setText("")
            viewModel.run {
                linkToolVisible.value = true
                linkKeyboardVisible.value = true
                undoButtonVisible.value = false
                videoVisible.value = false
                showIndicators.value = false
                sendButtonVisible.value = false
            }

            findResumedFragment()?.also {
                it.viewBinding.doodleView.run {
                    setCurrentLayerId(0)
                }
            }
        }
    }

    /**
     * Besides choosing the tool, this makes the drawing layer current, so strokes land on it and
     * not on layer 0.
     */
    override fun onPencilClicked() {
        viewModel.setProgressVisible(false)
        findResumedFragment()?.also {
            it.viewBinding.doodleView.run {
                setDrawingTool(0)
                setCurrentLayerId(drawingLayerId)
            }
        }
    }

    companion object {
        /**
         * Request code handled in onActivityResult, where a result for it closes the editor.
         */
        private const val RC_COMPOSE = 100
        /**
         * Intent key for a Serializable AppShareIntents; its presence skips the gallery picker in
         * onCreate.
         */
        const val EXTRA_TO_SHARE = "to_share"
    }
}
