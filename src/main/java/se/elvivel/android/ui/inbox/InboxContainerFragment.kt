/*
 * Hosts the inbox screen: a toolbar with a search action, a tab strip over a ViewPager2, warning
 * banners and a contextual action mode for selected conversations. Nearly everything is driven by
 * the shared InboxViewModel. onViewCreated subscribes to its LiveData and one-shot events, which
 * build the pager adapter, choose the initial tab, toggle badges and banners, and start or finish
 * the action mode. The options menu variant depends on viewModel.currentTab, and typed search text
 * flows back through onSearchQueryChanged. Page changes and the action mode controller both clear
 * the selection through resetActionState.
 */
package se.elvivel.android.ui.inbox

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.hideKeyboardFromFragment
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentInboxContainerBinding
import se.elvivel.android.ui.common.AppShareIntents
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.home.ActionModeInboxController
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.util.extensions.openAppStorePage

class InboxContainerFragment : BaseFragment(R.layout.fragment_inbox_container) {

    /**
     * sharedViewModel scopes the model to the hosting activity, so fields such as currentTab and
     * isActionModeShown are shared with that activity's other fragments and outlive this
     * fragment's view.
     */
    val viewModel: InboxViewModel by sharedViewModel()
    val viewBinding by viewBinding(FragmentInboxContainerBinding::bind)
    /**
     * Set only when the inflated menu has item_search and stays null otherwise, which is why every
     * observer below reaches it with safe calls.
     */
    var searchView: SearchView? = null
    private var actionMode: ActionMode? = null
    /**
     * Built on first use and then reused for every action mode; the lambda lets the controller
     * reset the view model's action state.
     */
    private val actionModeInboxControllerLazy = lazy {
        ActionModeInboxController(
            viewModel
        ) { resetActionModeContextState() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
 // Without this the framework never calls onCreateOptionsMenu, so the toolbar would get no search
 // or add items.
 setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // The tab index selects the menu: 1 gives the chats menu, 2 the community menu, and any
        // other value, including 0, the default inbox menu.
        val menuRes =
            when (viewModel.currentTab) {
                1 -> R.menu.menu_inbox_chats
                2 -> R.menu.menu_inbox_community
                else -> R.menu.menu_inbox
            }
        menuInflater.inflate(menuRes, menu)

        menu.findItem(R.id.item_search)?.let { searchItem ->
            searchView = (searchItem.actionView as SearchView?)?.apply {
                queryHint = getString(R.string.edittext_hint_search)
                // MATCH_PARENT in both directions, together with a maxWidth of Integer.MAX_VALUE,
                // lets the expanded search field span the whole toolbar instead of SearchView's
                // capped default width.
                layoutParams = ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(ContextCompat.getColor(context, R.color.action_toolbar))
                maxWidth = Integer.MAX_VALUE
            }
            viewModel.postSyncEvent()
            searchView?.apply {
                this.findViewById<EditText?>(R.id.search_src_text)?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.cb_textPrimary))
                    // IME_FLAG_NO_FULLSCREEN stops the keyboard from taking over the screen in
                    // landscape, so the list stays visible while typing.
                    imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
                }
                setOnFocusChangeListener { _, hasFocus ->
            }
                setOnCloseListener {
                    // Returning false lets SearchView carry out its default close handling.
                    false
                 }
                setOnSearchClickListener {

                }
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                       // On submit, collapsing the action view and moving focus to the fragment's
                       // root view closes the search field; returning false leaves SearchView's
                       // default submit handling in place.
                       searchItem.collapseActionView()
                        view?.requestFocus()
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                       // Filtering is live: every change, including the empty string after
                       // clearing, reaches the view model, and returning true marks the change as
                       // handled.
                       viewModel.onSearchQueryChanged(newText)
                        return true
                    }
                })
            }
        }

        // findItem returns null when the inflated menu variant lacks the item, so the safe call
        // simply skips it.
        menu.findItem(R.id.item_add_group_conversation)?.isVisible =
            viewModel.isCommunitiesEnabled
        menu.findItem(R.id.item_add_group)?.isVisible = viewModel.isCommunitiesEnabled

        menu.findItem(R.id.item_clear_credentials)?.isVisible =
            viewModel.featureGate.isAllowPNGFeatureEnabled
        super.onCreateOptionsMenu(menu, menuInflater)
    }



    override fun onDestroy() {
        // The view model outlives this fragment because it is activity-scoped, so its share
        // intents are replaced with an empty set here.
        viewModel.shareIntents = AppShareIntents.empty()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to 0 when there are no arguments or no "inbox_mode" entry.
        viewModel.initInTabs(
            arguments?.getInt("inbox_mode")
                ?: 0
        )

        // Runs only on a fresh start, not when the fragment is recreated with saved state, so
        // onInboxCreated is not repeated after a configuration change.
        if (savedInstanceState == null) {
            viewModel.onInboxCreated()
        }

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)

        (activity as AppCompatActivity).supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowCustomEnabled(false)
            setDisplayUseLogoEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(false)
        }

        // Swiping to another page clears the selection and the action-mode flag, so a selection
        // never carries over between tabs.
        viewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                resetActionModeContextState()
                viewModel.isActionModeShown = false
            }
        })

        viewModel.getUnreadStatus()
            .observe(viewLifecycleOwner) { state ->
                setTabUnreadBadge(InboxTab.INBOX_CHATS, hasUnread = state.unreadTabChats > 0)
                setTabUnreadBadge(InboxTab.INBOX_COMMUNITIES, hasUnread = state.unreadTabCommunities > 0)
            }

        // Each delivered tabs payload installs a new adapter and a new TabLayoutMediator;
        // offscreenPageLimit 2 keeps up to two pages on each side of the current one alive.
        viewModel.tabsDataEvent.observe(viewLifecycleOwner, EventObserver { tabsData ->
            viewBinding.viewPager.adapter = InboxTabsFragmentAdapter(requireActivity(), tabsData)
            viewBinding.viewPager.offscreenPageLimit = 2
            TabLayoutMediator(
                viewBinding.tabsLayout,
                viewBinding.viewPager,
                InboxTabConfigurationStrategy(this, tabsData)
            ).attach()
        })

        // Looks the tab up in the current adapter's list; with no adapter yet or an unknown tab
        // the result is -1 and the page stays unchanged, so this relies on tabsDataEvent having
        // been handled first.
        viewModel.initialTabEvent.observe(viewLifecycleOwner, EventObserver { tab ->
            val tabIndex =
                (viewBinding.viewPager.adapter as InboxTabsFragmentAdapter?)?.tabsData?.tabs?.indexOf(tab) ?: -1
            if (tabIndex != -1) {
                viewBinding.viewPager.currentItem = tabIndex
            }
        })

        viewModel.notificationPermissionEvent.observe(viewLifecycleOwner, EventObserver {
            OnboardingActivity.start(requireActivity(), verifyAccount = true)
        })

        viewModel.tabsVisible
            .observe(viewLifecycleOwner, EventObserver {
                viewBinding.tabsLayout.setVisibleOrGone(it)
            })

        // Only updates the title while a mode exists; with actionMode null the assignment does
        // nothing.
        viewModel.selectionCountState.observe(viewLifecycleOwner) { actionMode?.title = it }

        // True starts the support action mode with the shared controller; false finishes it and
        // drops the reference, so later title updates are ignored.
        viewModel.actionModeActive.observe(viewLifecycleOwner) { active ->
            if (active) {
                actionMode =
                    (activity as AppCompatActivity).startSupportActionMode(actionModeInboxControllerLazy.value)
                viewModel.isActionModeShown = true
            } else {
                actionMode?.finish()
                actionMode = null
                viewModel.isActionModeShown = false
            }
        }

        // Stores the latest menu data on the controller and shows each contextual action only when
        // its matching flag is true.
        viewModel.actionsMenuState.observe(viewLifecycleOwner, EventObserver { actionsMenuData ->
            actionModeInboxControllerLazy.value.apply {
                this.actionsMenuData = actionsMenuData

                deleteMenu.isVisible = actionsMenuData.showDelete
                muteMenu.isVisible = actionsMenuData.showMute
                unMuteMenu.isVisible = actionsMenuData.showUnMute
                addToHomeScreenMenu.isVisible = actionsMenuData.showAddHomeScreen
                markAsUnreadMenu.isVisible = actionsMenuData.showMarkAsUnread
                markAsReadMenu.isVisible = actionsMenuData.showMarkAsRead
                debugMenu.isVisible = actionsMenuData.showDebug
                pinMenu.isVisible = actionsMenuData.showPin
                unPinMenu.isVisible = actionsMenuData.showUnPin
            }
        })

        // Shows the debug text in a dialog whose Copy button puts it on the clipboard as plain
        // text.
        viewModel.debugInfoEvent.observe(viewLifecycleOwner,
            EventObserver { debugInfo ->
                val builder = AlertDialog.Builder(context)
                builder.setMessage(debugInfo)
                builder.setTitle("Debug info")
                builder.setPositiveButton(
                    "Copy"
                ) { _, _ ->
                    val clipboard =
                        builder.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", debugInfo)
                    clipboard.setPrimaryClip(clip)
                }
                builder.show()
            })

        // The dialog object decides whether to show, given the hosting activity.
        viewModel.rateTheAppDialog.showIfNeeded(activity as Activity)

        viewModel.getWebSocketStatus()
            .observe(viewLifecycleOwner) {
            }

        // The click listener is attached only while the banner is visible and removed when it is
        // hidden, so a hidden banner cannot start onboarding.
        viewModel.authenticateWarningVisible
            .observe(viewLifecycleOwner) { showWarning ->
                viewBinding.warningAuthenticate.root.setVisibleOrGone(showWarning)
                if (showWarning) {
                          viewBinding.warningAuthenticate.root.setOnClickListener {
                        OnboardingActivity.start(activity as Activity, verifyAccount = true)
                    }
                } else {
                    viewBinding.warningAuthenticate.root.setOnClickListener(null)
                }
            }

        // After a group is created, the search view is collapsed.
        viewModel.groupCreatedState.observe(viewLifecycleOwner, EventObserver {
            searchView?.onActionViewCollapsed()
        })

        // Expands the search view and refills the saved query; false means the query is not
        // submitted.
        viewModel.restoreSearchQueryEvent.observe(viewLifecycleOwner, EventObserver { query ->
            searchView?.isIconified = false
            searchView?.setQuery(query, false)
        })

    // The same visible/hidden pattern as the authentication banner, here opening the app's store
    // page.
    viewModel.chatListState.observe(viewLifecycleOwner) { isVisible ->
            viewBinding.warningUpdate.root.setVisibleOrGone(isVisible)
            if (isVisible) {
                viewBinding.warningUpdate.root.setOnClickListener {
                    activity?.openAppStorePage()
                }
            } else {
                viewBinding.warningUpdate.root.setOnClickListener(null)
            }
        }

        viewModel.hideKeyboardEvent.observe(viewLifecycleOwner, EventObserver {
            hideKeyboardFromFragment()
        })
    }

    /**
     * The tab's index comes from its position in the adapter's tab list; when there is no adapter,
     * or the tab is not in the list, the result is -1 and no badge changes. The badge lives in the
     * tab's custom view, so tabs without one are skipped.
     */
    private fun setTabUnreadBadge(tab: InboxTab, hasUnread: Boolean) {
        val inboxTabsFragmentAdapter =
            viewBinding.viewPager.adapter as InboxTabsFragmentAdapter?
        val tabIndex = inboxTabsFragmentAdapter?.tabsData?.tabs?.indexOf(tab)
            ?: -1
        if (tabIndex != -1) {
            val inboxTabView =
                viewBinding.tabsLayout.getTabAt(tabIndex)?.customView
            inboxTabView?.findViewById<AppCompatImageView>(R.id.unreadBadge)
                ?.isVisible = hasUnread
        }
    }

    companion object {

        /**
         * Shared reset used by both the page-change callback and the action mode controller's
         * callback.
         */
        private fun InboxContainerFragment.resetActionModeContextState() {
            viewModel.resetActionState()
        }
    }
}
