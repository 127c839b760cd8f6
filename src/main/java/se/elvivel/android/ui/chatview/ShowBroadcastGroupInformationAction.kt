/*
 * When invoked, stores 1 in app settings under the never-show group type info key.
 */
package se.elvivel.android.ui.chatview

internal class ShowBroadcastGroupInformationAction(
    private val viewModel: ChatViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.appSettings.putLong(1L,
            "never_show_group_type_info_dialog_again"
        )
    }

}
