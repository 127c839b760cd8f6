package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.util.ShareIntentParser

internal object ShareIntentParserDefinition : Function2<Scope, ParametersHolder, ShareIntentParser> {
  override operator fun invoke(scope: Scope, params: ParametersHolder): ShareIntentParser {
    // Requires the Android context set on Koin; otherwise androidApplication() throws before the
    // parser is built.
    return ShareIntentParser(application = scope.androidApplication(),restrictionModule = scope.get(),attachmentFactory = scope.get())
  }
}
