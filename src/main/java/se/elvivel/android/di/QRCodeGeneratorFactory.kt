/*
 * Koin factory that builds a QRCodeGenerator from the Android context held by Koin.
 */
package se.elvivel.android.di

import com.QRCodeGenerator
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

@Suppress("ClassName", "SpellCheckingInspection")
internal object QRCodeGeneratorFactory : Function2<Scope, ParametersHolder, QRCodeGenerator> {
    override fun invoke(p1: Scope, p2: ParametersHolder): QRCodeGenerator {
        // androidContext() throws if Koin was started without an Android context.
        return QRCodeGenerator(p1.androidContext())
    }
}
