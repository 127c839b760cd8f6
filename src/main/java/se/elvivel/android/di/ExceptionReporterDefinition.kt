/*
 * Supplies an ExceptionReporter built without dependencies. Each call to invoke returns a new
 * instance, so any sharing depends on how the definition is registered.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.report.ExceptionReporter

internal object ExceptionReporterDefinition : Function2<Scope, ParametersHolder, ExceptionReporter> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ExceptionReporter {
    return ExceptionReporter()
  }
}
