/*
 * Lets the user page through a GalleryMediaList received in the "media" extra, with an optional
 * label field and a selection checkbox in a custom action bar. The presenter owns the list and the
 * current page index. On every page change the fields are written into the item being left, and
 * the new item's values are loaded into the fields. On back or destroy the presenter saves the
 * visible page and sets the result. The activity finishes at once when there are no extras or the
 * list is empty.
 */
package se.elvivel.android.gallerypick.presentation.preview

import gallerypick.preview.listeners.PreviewButtonListener
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.viewpager.widget.ViewPager

import by.kirich1409.viewbindingdelegate.viewBinding

import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityPreviewContainerBinding
import se.elvivel.android.gallerypick.domain.GalleryMedia
import se.elvivel.android.gallerypick.domain.GalleryMediaList
import se.elvivel.android.ui.common.BaseActivity

class PreviewActivity : BaseActivity(R.layout.activity_preview_container), PreviewView {
    /**
     * The presenter gets this activity as its view before onCreate runs, so its calls reach real
     * views once they exist.
     */
    val presenter = PreviewPresenter().apply { view = this@PreviewActivity }

    /**
     * Found in the custom action bar during onCreate; reading isSelected or calling
     * setCheckboxVisible before that throws UninitializedPropertyAccessException.
     */
    private lateinit var isSelectedCheckbox: AppCompatCheckBox

    override val context: Context
        get() = this

    /**
     * Trimmed, so leading and trailing whitespace never reaches a media label.
     */
    override val text: String
        get() = viewBinding.textInputEditText.text.toString().trim()

    override var isSelected: Boolean
        get() = isSelectedCheckbox.isChecked
        set(value) {
            isSelectedCheckbox.isChecked = value
        }

    /**
     * Only sets RESULT_OK with the list under "media" and the flag under "finalize"; it does not
     * finish the activity.
     */
    override fun returnResult(mediaList: GalleryMediaList, isFinal: Boolean) {
        val returnIntent = Intent()
        returnIntent.putExtra("media", mediaList)
        returnIntent.putExtra("finalize", isFinal)
        setResult(RESULT_OK, returnIntent)
    }

    override fun setTextInputVisible(isVisible: Boolean) {
        viewBinding.textInputEditText.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setInputText(text: String?) {
        viewBinding.textInputEditText.setText(text)
    }

    private val viewBinding by viewBinding(ActivityPreviewContainerBinding::bind)

    /**
     * Saves before the default handling finishes the activity, since a result must be set before
     * finishing to be delivered.
     */
    override fun onBackPressed() {
        presenter.finishEditing(false)
        super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A present bundle without a "media" entry fails at the cast on the next line.
        if (intent.extras != null) {
            presenter.mediaList = intent.extras?.getSerializable("media") as GalleryMediaList
            if (presenter.mediaList!!.media!!.isNotEmpty()) {
                // CUSTOM ACTION BAR
                val actionBar = viewBinding.toolbar
                setSupportActionBar(actionBar.toolbarView)
                actionBar.setBackgroundColor(Color.rgb(240, 69, 36))

                // SETUP ACTION BAR
                supportActionBar?.let { customActionBar ->
                    customActionBar.setDisplayShowCustomEnabled(true)
                    customActionBar.setCustomView(R.layout.preview_custom_actionbar)
                    customActionBar.setDisplayShowTitleEnabled(false)
                    customActionBar.setDisplayHomeAsUpEnabled(false)
                    customActionBar.setDisplayShowHomeEnabled(false)
                    customActionBar.setHomeButtonEnabled(false)

                    // SETUP ITEMS
                    isSelectedCheckbox = customActionBar.customView.findViewById(R.id.imageSelected)!!
                    customActionBar.customView.findViewById<TextView>(R.id.addedPhotoText)!!.text = resources.getString(R.string.preview_add_selected)
                    customActionBar.customView.findViewById<ImageButton>(R.id.cancelAddPhotoBtn)!!.setOnClickListener(PreviewButtonListener(this, 0))
                }

                viewBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        // Moving from page 0 to page 2 stores the text and checkbox into media[0],
                        // sets currentIndex to 2, then shows media[2]'s label and checkbox.
                        // Reselecting the same page changes nothing.
                        if (position != presenter.currentIndex) {
                            presenter.mediaList!!.media!![presenter.currentIndex].label = presenter.view.text
                            presenter.mediaList!!.media!![presenter.currentIndex].isLoaded = presenter.view.isSelected
                            presenter.currentIndex = position
                            presenter.view.setInputText(presenter.mediaList!!.media!![presenter.currentIndex].label)
                            presenter.view.isSelected = presenter.mediaList!!.media!![presenter.currentIndex].isLoaded
                        }
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                viewBinding.doneButton.setOnClickListener(PreviewButtonListener(this, 1))

                // getBoolean yields false when the key is absent.
                val showAddText = intent?.extras?.getBoolean("show_add_text")!!

                // Pages are built first, then the fields are filled for item 0, which matches the
                // presenter's starting currentIndex of 0.
                presenter.view.showMedia(presenter.mediaList!!.media!!)
                presenter.view.showMediaItem(presenter.mediaList!!.media!![0])
                // The checkbox shows only when there are at least two items.
                presenter.view.setCheckboxVisible(presenter.mediaList!!.media!!.size > 1)
                presenter.view.setTextInputVisible(showAddText)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Covers exits that skip onBackPressed; after a back press this repeats the same save with the
     * same values.
     */
    override fun onDestroy() {
        presenter.finishEditing(false)
        super.onDestroy()
    }

    override fun showMedia(items: List<GalleryMedia>) {
        // Every fragment is created up front, one per item, each with its media under the "media"
        // argument.
        viewBinding.viewPager.adapter = PreviewPagerFragmentAdapter(supportFragmentManager, ArrayList(items.map { PreviewFragment().apply { arguments = Bundle().apply { putSerializable("media", it) } } }))
    }

    override fun setCheckboxVisible(isVisible: Boolean) {
        isSelectedCheckbox.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showMediaItem(mediaItem: GalleryMedia) {
        viewBinding.textInputEditText.setText(mediaItem.label)
        isSelectedCheckbox.isChecked = mediaItem.isLoaded
    }

    companion object
}
