/*
 * Declares a transition set type with nothing added to TransitionSet.
 */
package se.elvivel.android.ui.appsettings.editaccount

import androidx.transition.TransitionSet

class EditProfileTransition : TransitionSet()
