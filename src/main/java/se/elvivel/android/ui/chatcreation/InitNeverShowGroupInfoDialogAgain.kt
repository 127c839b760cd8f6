/*
 * An action that, when invoked, stores 1 under the never-show-group-type-info key in the app
 * settings.
 */
package se.elvivel.android.ui.chatcreation

internal class InitNeverShowGroupInfoDialogAgain(
    private val viewModel: ChatCreationViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.appSettings.putLong(
            1L, "never_show_group_type_info_dialog_again"
        )
    }
}
