package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.qr.QRCodeHelper

@Suppress("ClassName", "SpellCheckingInspection")
internal object QRCodeHelperFactory : Function2<Scope, ParametersHolder, QRCodeHelper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): QRCodeHelper {
        // The application comes from androidApplication(), which throws if Koin has none; the rest resolves by
        // type.
        return QRCodeHelper(p1.androidApplication(), p1.get())
    }
}
