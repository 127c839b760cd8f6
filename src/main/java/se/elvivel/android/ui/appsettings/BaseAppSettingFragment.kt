/*
 * Base fragment for settings screens, offering toolbar setup with a back arrow and a shared helper
 * that draws a user's avatar either from an image or from letters.
 */
package se.elvivel.android.ui.appsettings

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Size
import se.elvivel.android.util.extensions.isNotNullOrBlank

open class BaseAppSettingFragment(@LayoutRes layoutId: Int): BaseFragment(layoutId) {

    /**
     * The host activity must be an AppCompatActivity or the cast throws; the toolbar becomes its
     * action bar with a custom back icon.
     */
    fun setupToolbar(toolbarView: Toolbar) {
        ((activity as AppCompatActivity)).apply {
            setSupportActionBar(toolbarView)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
                setDisplayShowCustomEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24)
            }
        }
        // Back taps go through the back-pressed dispatcher, so registered callbacks run before the
        // default back handling.
        toolbarView.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
    }

    companion object {
        const val initialValue = 0

        @JvmStatic
        fun bindUserAvatar(view: SupertextAvatarView, data: MainAppSettingsViewModel.UserData) {
            // A null or blank avatar falls back to letters from st2ID and nickname; otherwise the
            // image loads as a center-cropped square of appSettingAvatarSize with a placeholder.
            if (data.avatar.isNotNullOrBlank()) {
                SupertextImageRequest.fromView(view, data.avatar).apply {
                    setSize(view.resources.getDimensionPixelSize(R.dimen.appSettingAvatarSize).let { Size(it, it) })
                    options.showPlaceholder = true
                    options.centerCrop = true
                }.loadIntoView(view.avatarView)
            } else {
                view.setLettersAvatarData(data.st2ID, data.nickname)
            }
        }
    }
}
