/*
 * Supplies Koin with a FileAttachmentProcessor built from the Android application and three
 * dependencies resolved from the scope; the injection parameters are never read.
 */
package se.elvivel.android.di


import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.file.FileAttachmentProcessor
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository

internal class FileAttachmentProcessorDefinition : Function2<Scope, ParametersHolder, FileAttachmentProcessor> {
    /**
     * androidApplication() is evaluated first, so without a registered Android application it
     * throws before SupertextPath, the config repository or the exception reporter is resolved.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = FileAttachmentProcessor(
        application = scope.androidApplication(),
        path = scope.get<SupertextPath>(),
        configRepository = scope.get<AppConfigSyncRepository>(),
        exceptionReporter = scope.get<ExceptionReporter>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, FileAttachmentProcessor> = FileAttachmentProcessorDefinition()
    }
}
