package se.elvivel.android.di

import kotlin.jvm.functions.Function2

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.util.extensions.FileUtils

internal class AttachmentFactoryDefinition : Function2<Scope, ParametersHolder, AttachmentFactory> {
    /**
     * Arguments evaluate left to right, so without a registered context androidContext() throws
     * before FileUtils is resolved.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = AttachmentFactory(
        context = scope.androidContext(),
        fileUtils = scope.get<FileUtils>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, AttachmentFactory> = AttachmentFactoryDefinition()
    }
}
