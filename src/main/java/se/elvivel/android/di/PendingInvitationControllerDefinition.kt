/*
 * Builds a PendingInvitationController from the Android application and four dependencies resolved
 * from the Koin scope: sync worker helper, feature gate, stats and prefs.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.PendingInvitationController

/**
 * Koin `single` definition for [PendingInvitationController].
 */
internal object PendingInvitationControllerDefinition : Function2<Scope, ParametersHolder, PendingInvitationController> {
	override fun invoke(scope: Scope, holder: ParametersHolder): PendingInvitationController {
		// The application is the first argument, so a missing Android context makes Koin throw
		// before any scope.get() below runs.
		return PendingInvitationController(
			application = scope.androidApplication(),
			syncWorkerUtil = scope.get(),
			featureGate = scope.get(),
			stats = scope.get(),
			prefs = scope.get())
	}
}
