package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.bottomdialog.BottomDialogListViewModel

// Registered with viewModel in supertextKoinModule.
val BottomDialogListViewModel: Definition<BottomDialogListViewModel> = {
    BottomDialogListViewModel()
}
