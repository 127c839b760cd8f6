/*
 * Builds an AfterLoginController from the Android application plus a sync worker helper and a
 * feature gate resolved from the Koin scope.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.AfterLoginController

/**
 * Koin `single` definition for [AfterLoginController].
 */
internal object AfterLoginControllerDefinition : Function2<Scope, ParametersHolder, AfterLoginController> {
	override fun invoke(scope: Scope, holder: ParametersHolder): AfterLoginController {
		// androidApplication() throws if Koin was started without an Android context; each
		// scope.get() looks up the type of its named parameter.
		return AfterLoginController(
			context = scope.androidApplication(),
			syncWorkerUtil = scope.get(),
			featureGate = scope.get())
	}
}
