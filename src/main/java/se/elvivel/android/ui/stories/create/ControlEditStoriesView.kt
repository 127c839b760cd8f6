/*
 * Builds a story editor's bottom toolbar: a row of icon buttons (menuButtons) made from MainMenu
 * lists, and a horizontal list (subMenu) showing fonts, drawing colours or background colours
 * through ColorFontAdapter. Icon taps go through handleClick, which swaps the icon row, fills the
 * list and highlights one icon. List taps come back through the ItemClickListener methods. Every
 * outward event is sent by casting context to ControlStoriesListener, so the hosting context must
 * implement it or the cast throws ClassCastException. selectedSavedFont and selectedSavedColor
 * hold the current choices and are reapplied each time the font or colour list is shown again.
 */
package se.elvivel.android.ui.stories.create

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import se.elvivel.android.R
import se.mitarix.utils.dpToPx
import se.elvivel.android.databinding.ViewEditStoriesBinding
import se.elvivel.android.ui.stories.create.ColorFontAdapter.ColorFontItem
import se.elvivel.android.ui.stories.create.ColorFontAdapter.ColorFontItem.ColorBackgroundItem
import se.elvivel.android.ui.stories.create.ColorFontAdapter.ColorFontItem.ColorDrawItem
import se.elvivel.android.ui.stories.create.ColorFontAdapter.ColorFontItem.FontItem

class ControlEditStoriesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs, 0, 0), ColorFontAdapter.ItemClickListener {

    /**
     * Holds the last list given to showMenu. It is compared by content, so asking for the same
     * list again keeps the existing buttons and their tints.
     */
    private var currentMenu: List<MainMenu> = emptyList()

    val binding: ViewEditStoriesBinding
    private val adapter = ColorFontAdapter(this)

    /**
     * Assigned in init to the first entry of its list, so it always holds a value before any menu
     * is shown.
     */
    var selectedSavedFont: FontItem
    var selectedSavedColor: ColorDrawItem

    /**
     * Filled in init with 9 fonts (ids 13–21) on API 26 and above, and 8 fonts (ids 13–20) below
     * that.
     */
    val fontItems = arrayListOf<FontItem>()

    // item id to color resource id
    private val colorPairs =
        listOf(
            Pair(1, R.color.story_palette_1),
            Pair(2, R.color.story_palette_2),
            Pair(3, R.color.story_palette_3),
            Pair(4, R.color.story_palette_4),
            Pair(5, R.color.story_palette_5),
            Pair(6, R.color.story_palette_6),
            Pair(7, R.color.story_palette_7),
            Pair(8, R.color.story_palette_8),
            Pair(9, R.color.story_palette_9),
            Pair(10, R.color.story_palette_10),
            Pair(11, R.color.story_palette_11)
        )

    /**
     * Ids 1–11, with colours resolved from resources once at construction and every item starting
     * unselected.
     */
    val colorDrawItems =
        arrayListOf<ColorFontItem.ColorDrawItem>()
            .apply { this.addAll(colorPairs.map { ColorDrawItem(it.first, resources.getColor(it.second), false) }) }

    /**
     * Uses the same ids and colours as colorDrawItems but a different item type, so the adapter
     * reports taps through onColorBackgroundClick instead.
     */
    private val colorBackgroundItems =
        arrayListOf<ColorBackgroundItem>()
            .apply { this.addAll(colorPairs.map { ColorBackgroundItem(it.first, resources.getColor(it.second)) }) }

    /**
     * Pixel sizes are computed lazily because they need the context's display density.
     */
    private val horizontalPadding by lazy { 12.dpToPx(context) }
    private val verticalPadding by lazy { 6.dpToPx(context) }
    private val iconHeight by lazy { 40.dpToPx(context) }
    /**
     * Rebuilds the icon row only when the list differs. Each ImageView is tagged with its enum
     * name, which handleClick and highlightMenu use to map a view back to its MainMenu entry.
     */
    internal fun showMenu(menu: List<MainMenu>) {
        if (this.currentMenu != menu) {
            this.currentMenu = menu
            binding.menuButtons.removeAllViews()
            menu.forEach {
                val img = ImageView(context)
                img.tag = it.name
                img.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight)
                img.setImageResource(it.iconResId)
                img.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                img.setOnClickListener { view -> handleClick(view.tag as String) }
                binding.menuButtons.addView(img)
            }
        }
    }

    /**
     * Stored so that the next FONT menu, or a later openEditText fallback, reselects this font.
     */
    override fun onFontClick(item: FontItem) {
        selectedSavedFont = item
        (context as ControlStoriesListener).onFontSelected(item)
    }

    override fun onColorDrawClick(item: ColorDrawItem) {
        selectedSavedColor = item
        (context as ControlStoriesListener).onColorSelected(item)
    }

    /**
     * The background choice is not stored, so the background list never restores a selection when
     * it is shown again.
     */
    override fun onColorBackgroundClick(item: ColorBackgroundItem) {
        (context as ControlStoriesListener).onBackgroundColorSelected(item)
    }

    /**
     * Order matters here: the selections are set from the lists before binding exists, and
     * showMainMenu needs binding. A font that cannot be loaded makes the !! throw
     * NullPointerException.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fontItems.addAll(
                listOf(
                    Pair(13, ResourcesCompat.getFont(context, R.font.story_font_13)!!),
                    Pair(14, ResourcesCompat.getFont(context, R.font.story_font_14)!!),
                    Pair(15, ResourcesCompat.getFont(context, R.font.story_font_15)!!),
                    Pair(16, ResourcesCompat.getFont(context, R.font.story_font_16)!!),
                    Pair(17, ResourcesCompat.getFont(context, R.font.story_font_17)!!),
                    Pair(18, ResourcesCompat.getFont(context, R.font.story_font_18)!!),
                    Pair(19, ResourcesCompat.getFont(context, R.font.story_font_19)!!),
                    Pair(20, ResourcesCompat.getFont(context, R.font.story_font_20)!!),
                    Pair(21, ResourcesCompat.getFont(context, R.font.story_font_21)!!)
                ).map { FontItem(it.first, it.second, false) }
            )
        } else {
            fontItems.addAll(
                listOf(
                    Pair(13, ResourcesCompat.getFont(context, R.font.story_font_13)!!),
                    Pair(14, ResourcesCompat.getFont(context, R.font.story_font_14)!!),
                    Pair(15, ResourcesCompat.getFont(context, R.font.story_font_15)!!),
                    Pair(16, ResourcesCompat.getFont(context, R.font.story_font_16)!!),
                    Pair(17, ResourcesCompat.getFont(context, R.font.story_font_17)!!),
                    Pair(18, ResourcesCompat.getFont(context, R.font.story_font_18)!!),
                    Pair(19, ResourcesCompat.getFont(context, R.font.story_font_19)!!),
                    Pair(20, ResourcesCompat.getFont(context, R.font.story_font_20)!!)
                ).map { FontItem(it.first, it.second, false) }
            )
        }
        // INITIAL_INDEX 0 selects font id 13 and colour id 1.
        selectedSavedFont = this.fontItems[INITIAL_INDEX]
        this.selectedSavedColor = colorDrawItems[INITIAL_INDEX]

        // attachToRoot is true, so the inflated layout becomes this FrameLayout's child.
        this.binding = ViewEditStoriesBinding.inflate(LayoutInflater.from(context), this, true)
        // With no item animator, selection changes are applied without change animations.
        binding.subMenu.itemAnimator = null
        binding.subMenu.adapter = adapter
        showMainMenu()
        binding.subMenu.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Restores an existing text's style. A typeface matches by equality, and a colour matches when
     * its int equals colorWrapper. A null value or no match falls back to index 0. For example, a
     * colorWrapper equal to story_palette_3's colour selects id 3, and if two palette entries
     * resolve to the same int, the first one wins.
     */
    fun openEditText(
        font: Typeface?,
        colorWrapper: Int?
    ) {
        this.selectedSavedFont = this.fontItems.firstOrNull { it.typeface == font } ?: this.fontItems[INITIAL_INDEX]
        this.selectedSavedColor = this.colorDrawItems.firstOrNull { colorWrapper != null && it.color == colorWrapper }
            ?: this.colorDrawItems[INITIAL_INDEX]
        // Builds the same row as the TEXT branch, but it does not call onTextClicked.
        showMenu(listOf(MainMenu.FONT, MainMenu.COLOR_DRAW))

        binding.subMenu.visibility = View.VISIBLE
        // setSelectedId runs in the commit callback, so it is applied after the adapter holds the
        // new list.
        adapter.submitList(this.fontItems) {
            adapter.setSelectedId(this.selectedSavedFont.id)
        }
        highlightMenu(MainMenu.FONT)
        (context as ControlStoriesListener).onFontSelected(this.selectedSavedFont)
    }

    /**
     * Typing the text of a link needs no font or colour list.
     */
    fun openAddLinkText() {
        binding.subMenu.visibility = View.GONE
    }

    /**
     * Clears the list as well as hiding it, so no stale items appear when a sub-menu makes it
     * visible again.
     */
    internal fun showMainMenu() {
        binding.subMenu.visibility = View.GONE
        adapter.submitList(listOf(), null)
        showMenu(
            listOf(
                MainMenu.TEXT,
                MainMenu.LINK,
                MainMenu.BACKGROUND,
                MainMenu.STICKER,
                MainMenu.PEN
            )
        )
    }

    /**
     * Resets every icon's tint, then tints the one tagged with menu's name. The cast assumes every
     * child is an ImageView, which holds because showMenu adds only those.
     */
    internal fun highlightMenu(menu: MainMenu) {
        for (i in 0 until binding.menuButtons.childCount) {
            (binding.menuButtons.getChildAt(i) as ImageView).imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.story_menu_icon))
        }
        // findViewWithTag returns null when menu is not in the current row, and that null fails
        // here. Callers must therefore show a row containing menu first.
        binding.menuButtons.findViewWithTag<ImageView>(menu.name).imageTintList =
            ColorStateList.valueOf(
                resources.getColor(R.color.story_menu_icon_selected)
            )
    }

    /**
     * valueOf throws IllegalArgumentException for a name that matches no entry. Group entries call
     * handleClick again to open their default sub-entry.
     */
    internal fun handleClick(name: String) {
        when (MainMenu.valueOf(name)) {
            // The row must be swapped before the FONT call, because the FONT branch highlights a
            // FONT icon that only exists in the new row.
            MainMenu.TEXT -> {
                showMenu(listOf(MainMenu.FONT, MainMenu.COLOR_DRAW))
                this.handleClick(MainMenu.FONT.name)
                (context as ControlStoriesListener).onTextClicked()
            }

            MainMenu.STICKER -> {
                (context as ControlStoriesListener).onStickerClicked()
            }

            // The colour list is submitted before the row changes. The PENCIL call then highlights
            // the pencil icon and reports it as the default tool.
            MainMenu.PEN -> {
                binding.subMenu.visibility = View.VISIBLE
                adapter.submitList(colorDrawItems) {
                    adapter.setSelectedId(selectedSavedColor.id)
                }
                (context as ControlStoriesListener).onColorSelected(selectedSavedColor)
                showMenu(listOf(MainMenu.PENCIL, MainMenu.BRUSH, MainMenu.MARKER))
                this.handleClick(MainMenu.PENCIL.name)
            }

            // Visibility is set here because the BACKGROUND_COLOR branch only swaps the list and
            // the highlight.
            MainMenu.BACKGROUND -> {
                showMenu(listOf(MainMenu.BACKGROUND_IMAGE, MainMenu.BACKGROUND_COLOR))
                binding.subMenu.visibility = View.VISIBLE
                this.handleClick(MainMenu.BACKGROUND_COLOR.name)
                (context as ControlStoriesListener).onBackgroundClicked()
            }

            // Reports both font and colour, so the listener always gets a complete text style
            // whichever tab is opened.
            MainMenu.FONT -> {
                binding.subMenu.visibility = View.VISIBLE
                adapter.submitList(fontItems) {
                    adapter.setSelectedId(selectedSavedFont.id)
                }
                (context as ControlStoriesListener).onFontSelected(selectedSavedFont)
                (context as ControlStoriesListener).onColorSelected(selectedSavedColor)
                highlightMenu(MainMenu.FONT)
            }

            MainMenu.COLOR_DRAW -> {
                binding.subMenu.visibility = View.VISIBLE
                adapter.submitList(colorDrawItems) {
                    adapter.setSelectedId(selectedSavedColor.id)
                }
                (context as ControlStoriesListener).onColorSelected(selectedSavedColor)
                (context as ControlStoriesListener).onFontSelected(selectedSavedFont)
                highlightMenu(MainMenu.COLOR_DRAW)
            }

            MainMenu.PENCIL -> {
                highlightMenu(MainMenu.PENCIL)
                (context as ControlStoriesListener).onPencilClicked()
            }

            MainMenu.BRUSH -> {
                highlightMenu(MainMenu.BRUSH)
                (context as ControlStoriesListener).onBrushClicked()
            }

            MainMenu.MARKER -> {
                highlightMenu(MainMenu.MARKER)
                (context as ControlStoriesListener).onMarkerClicked()
            }

            // Empties the icon row but leaves subMenu's visibility as it was.
            MainMenu.LINK -> {
                showMenu(listOf())
                (context as ControlStoriesListener).onLinkClicked()
            }

            MainMenu.BACKGROUND_IMAGE -> {
                (context as ControlStoriesListener).onBackgroundImageClicked()
            }

            MainMenu.BACKGROUND_COLOR -> {
                // A null commit callback means no selected id is restored, which matches
                // onColorBackgroundClick not saving a choice.
                adapter.submitList(colorBackgroundItems, null)
                highlightMenu(MainMenu.BACKGROUND_COLOR)
            }
        }
    }

    companion object {
        /**
         * Index used for every default font and colour choice.
         */
        const val INITIAL_INDEX = 0
    }

    /**
     * Each constant's name doubles as its icon view's tag. COLOR_DRAW and BACKGROUND_COLOR share
     * one icon drawable.
     */
    internal enum class MainMenu(val iconResId: Int) {
        TEXT(R.drawable.story_menu_text),
        STICKER(R.drawable.story_menu_sticker),
        PEN(R.drawable.story_menu_pen),
        BACKGROUND(R.drawable.story_menu_background),
        FONT(R.drawable.story_menu_font),
        COLOR_DRAW(R.drawable.story_menu_color),
        PENCIL(R.drawable.story_menu_pencil),
        BRUSH(R.drawable.story_menu_brush),
        MARKER(R.drawable.story_menu_marker),
        LINK(R.drawable.story_menu_link),
        BACKGROUND_IMAGE(R.drawable.story_menu_background_image),
        BACKGROUND_COLOR(R.drawable.story_menu_color),
    }

    /**
     * Implemented by the hosting context, which receives every toolbar event through the context
     * cast.
     */
    interface ControlStoriesListener {
        fun onStickerClicked()
        fun onFontSelected(font: FontItem)
        fun onColorSelected(color: ColorDrawItem)
        fun onBackgroundImageClicked()
        fun onMarkerClicked()
        fun onTextClicked()
        fun onPencilClicked()
        fun onLinkClicked()
        fun onBrushClicked()
        fun onBackgroundClicked()
        fun onBackgroundColorSelected(color: ColorBackgroundItem)
    }
}
