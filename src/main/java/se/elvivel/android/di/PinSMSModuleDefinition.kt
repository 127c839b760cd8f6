/*
 * Creates a PinSMSModule; its constructor takes no arguments, so nothing is resolved from the
 * scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.repository.PinSMSModule

/**
 * Koin `single` definition for [PinSMSModule].
 */
internal object PinSMSModuleDefinition : Function2<Scope, ParametersHolder, PinSMSModule> {
	override fun invoke(scope: Scope, holder: ParametersHolder): PinSMSModule {
		return PinSMSModule()
	}
}
