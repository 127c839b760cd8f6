/*
 * Builds a SupertextContactsObserver from the Android application, a contacts manager, the current
 * user and a phonebook sync helper.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.app.SupertextContactsObserver

/**
 * Koin `single` definition for [SupertextContactsObserver].
 */
internal object SupertextContactsObserverDefinition : Function2<Scope, ParametersHolder, SupertextContactsObserver> {
	override fun invoke(scope: Scope, holder: ParametersHolder): SupertextContactsObserver {
		// androidApplication() requires the Android context to be registered when Koin starts; the
		// other three arguments are resolved by their parameter types.
		return SupertextContactsObserver(
			application = scope.androidApplication(),
			contactsManager = scope.get(),
			currentUser = scope.get(),
			phonebookSyncHelper = scope.get())
	}
}
