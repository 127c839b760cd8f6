/*
 * Opens the image viewer for a list of messages and hosts its single fragment. start packs the
 * message list, the message to display, the doodle flag and optional channel data into the intent,
 * then launches for a result with request code 300. onCreate copies the same keys into a
 * MediaVisualizerFragment's arguments, so the key strings in both places must stay in step.
 */
package se.elvivel.android.imagesviewer

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import se.elvivel.android.R
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.common.BaseActivity

class ImagesViewerActivity : BaseActivity(R.layout.activity_images_viewer) {

    companion object {
        const val defaultIndex = 0
        private const val ENABLE_DOODLE_IMAGE = "enable_doodle_image"
        fun start(
            activity: FragmentActivity,
            messages: ListMessages,
            message2Display: Message?,
            enableDoodleImage: Boolean,
            channelData: Message.ChannelData?
        ) {
            val intent = Intent(activity, ImagesViewerActivity::class.java)
            intent.putExtra("messages_list", messages)
            intent.putExtra("display_message", message2Display)
            intent.putExtra(ENABLE_DOODLE_IMAGE, enableDoodleImage)
            if (channelData != null) {
                // Added only when present; onCreate then reads null for a missing key and skips
                // it.
                intent.putExtra("channel_information", channelData as Parcelable)
            }
            activity.startActivityForResult(intent, 300)
        }

        fun startWithoutDoodle(
            activity: FragmentActivity,
            messages: ListMessages,
            message2Display: Message?,

            ) = start(activity, messages, message2Display, false, null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager has already restored the fragment. The fragment is
        // therefore added only on first creation, since adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Each read uses extras!!, so launching without extras throws NullPointerException.
            val messages = intent.extras!!.getSerializable("messages_list") as ListMessages
            val message2Display =
                intent.extras!!.getSerializable("display_message") as Message?
            val channelInformation =
                intent.extras!!.getParcelable<Message.ChannelData?>("channel_information")
            val enableDoodleImage = intent.extras!!.getBoolean(ENABLE_DOODLE_IMAGE)
            val imagesFragment = MediaVisualizerFragment()
            val arguments = Bundle()
            arguments.putSerializable("messages_list", messages)
            arguments.putSerializable("display_message", message2Display)
            arguments.putBoolean(ENABLE_DOODLE_IMAGE, enableDoodleImage)

            if (channelInformation != null) {
                arguments.putParcelable("channel_information", channelInformation)
            }
            imagesFragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                .add(R.id.content, imagesFragment)
                .commit()
        }
    }
}
