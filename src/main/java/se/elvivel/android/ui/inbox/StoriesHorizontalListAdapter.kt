/*
 * Shows a horizontal row of story avatars plus an add-story entry, in either inbox or viewer
 * layouts. submitStories stores the current user and hands the list to an AsyncListDiffer. The
 * differ diffs the list off the main thread using diffCallback, and its currentList drives
 * getItemCount, getItemViewType and binding. Each item's type value doubles as the RecyclerView
 * view type, so onCreateViewHolder picks the layout and holder class from it. User-story holders
 * route their clicks through InboxRowClickListener to the shared StoryInteractionListener.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.ui.common.image.SupertextAvatarView
import se.elvivel.librarycurrentuser.CurrentUser

class StoriesHorizontalListAdapter(
    val context: Context,
    private val listener: StoryInteractionListener,
) : RecyclerView.Adapter<StoriesHorizontalListAdapter.BindHolder>() {


    /**
     * This must run before the first bind, because the holders read currentUser. The differ then
     * calls back into this adapter with the changes.
     */
    fun submitStories(list: List<StoryUserDataListItem>, currentUser: CurrentUser) {
        this.currentUser = currentUser
        val isOwnStoryInList =
            list.any { it.storyUserData?.storyUserId == currentUser.userIdSt3 }

        differ.submitList(list)
    }

    /**
     * Binding a user-story row before submitStories has been called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentUser: CurrentUser

    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int) = differ.currentList[position].type.value

    override fun onBindViewHolder(holder: BindHolder, position: Int) {
        val item = differ.currentList[position]
        holder.bind(item)
    }

    /**
     * AsyncListDiffer skips a submitList that passes the same list instance as before, so changes
     * made to that list object are not shown.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Both add-story types get AddStoriesListViewHolder and both user-story types get
     * StoriesListViewHolder, each type with its own layout; any other view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindHolder {
        return when (viewType) {
            StoryUserDataListItemType.ADD_STORY.value -> {
                AddStoriesListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.row_add_story_inbox,
                            parent,
                            false
                        ), listener
                )
            }
            StoryUserDataListItemType.USER_STORY.value -> {
                StoriesListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.row_story_inbox,
                            parent,
                            false
                        ), listener
                )
            }
            StoryUserDataListItemType.USER_STORY_IN_VIEWER.value -> {
                StoriesListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.row_story_inbox_viewer,
                            parent,
                            false
                        ), listener
                )
            }
            StoryUserDataListItemType.ADD_STORY_IN_VIEWER.value -> {
                AddStoriesListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.row_add_story_inbox_viewer,
                            parent,
                            false
                        ), listener
                )
            }
            else -> throw RuntimeException("Not supported type")
        }
    }

    abstract class BindHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: StoryUserDataListItem)
    }

    inner class AddStoriesListViewHolder(
        private val rootView: View,
        val listener: StoryInteractionListener,
    ) : BindHolder(rootView) {

        /**
         * Ignores the item and only wires the whole row to onAddStoryClicked.
         */
        override fun bind(item: StoryUserDataListItem) {
            rootView.setOnClickListener {
                listener.onAddStoryClicked()
            }
        }
    }

    inner class StoriesListViewHolder(
        view: View,
        val listener: StoryInteractionListener,
    ) : BindHolder(view) {

        private val avatar: SupertextAvatarView = view.findViewById(R.id.avatar)
        private val nameView: AppCompatTextView = view.findViewById(R.id.name)
        /**
         * Nullable because findViewById returns null when the inflated layout lacks this id.
         */
        private val selectedIndicator: View? = view.findViewById(R.id.channels_selected_indicator)

        override fun bind(item: StoryUserDataListItem) {
            // Set before the null check, so even a row without story data gets a listener. A click
            // on such a row does nothing, because InboxRowClickListener also skips null data.
            itemView.setOnClickListener(
                InboxRowClickListener(
                    VIEW_KIND_USER_STORY,
                    item,
                    this
                )
            )

            val storyUserData = item.storyUserData ?: return
            val adapter = this@StoriesHorizontalListAdapter
            val isStoryForCurrentUser =
                storyUserData.storyUserId == adapter.currentUser.userIdSt3

            val context = adapter.context
            val storyUserId = storyUserData.storyUserId
            val storyUserName = storyUserData.storyUsername

            nameView.text = if (isStoryForCurrentUser) {
                context.getString(R.string.you).capitalize()
            }else {
                storyUserName
            }

            // setWithStory gets false for the current user's own entry and true for every other
            // user.
            val withStory = storyUserId != adapter.currentUser.userIdSt3
            avatar.setWithStory(withStory)

            // The image URL is used when there is one; otherwise a letters avatar is built from
            // the name and id.
            storyUserData.storyUserImageUrl?.let {
                avatar.loadAvatarByChatType(context, 0, it)
            } ?: run {
                avatar.setLettersAvatarData(storyUserName, storyUserId)
            }

            selectedIndicator?.visibility = if (item.showAsSelected) View.VISIBLE else View.GONE

            //Apply less visible styling for already viewed stories
            val alpha = if (storyUserData.allStoriesSeen || storyUserId == adapter.currentUser.userIdSt3) {
                0.4f
            }else {
                1.0f
            }

            // Example: a user with allStoriesSeen true draws at 0.4 and one with unseen stories at
            // 1.0. The current user's own entry is always 0.4.
            avatar.alpha = alpha
        }
    }

    companion object {
        @JvmField
        val diffCallback = object : DiffUtil.ItemCallback<StoryUserDataListItem>() {
            override fun areItemsTheSame(
                old: StoryUserDataListItem,
                new: StoryUserDataListItem,
            ): Boolean {
                // Items match by story user id. Both add-story items carry null data, so they
                // compare as the same item.
                return old.storyUserData?.storyUserId == new.storyUserData?.storyUserId
            }

            override fun areContentsTheSame(
                oldStory: StoryUserDataListItem,
                newSTory: StoryUserDataListItem,
            ): Boolean {
                // Data-class equality covers storyUserData, type and showAsSelected. Moving the
                // selection therefore marks both affected rows as changed and rebinds them.
                return oldStory == newSTory
            }
        }
    }
}
