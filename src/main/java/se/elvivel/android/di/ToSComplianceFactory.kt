/*
 * Koin factory for ToSCompliance; its single constructor argument is resolved from the scope by
 * type, failing if no definition exists.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.ToSCompliance

@Suppress("ClassName", "SpellCheckingInspection")
internal object ToSComplianceFactory : Function2<Scope, ParametersHolder, ToSCompliance> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ToSCompliance {
        return ToSCompliance(p1.get())
    }
}
