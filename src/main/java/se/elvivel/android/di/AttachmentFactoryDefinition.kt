/*
 * Builds an AttachmentFactory for Koin from the scope. invoke ignores its injection parameters,
 * takes the Android application from the scope and resolves FileUtils after it. The companion
 * holds one stateless instance of the definition, created when the companion is first loaded.
 */
package se.elvivel.android.di


import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import se.elvivel.android.domain.attachments.AttachmentFactory
import se.elvivel.android.util.extensions.FileUtils

internal class AttachmentFactoryDefinition : Function2<Scope, ParametersHolder, AttachmentFactory> {
    /**
     * Arguments evaluate left to right, so without a registered application androidApplication() throws
     * before FileUtils is resolved.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = AttachmentFactory(
        application = scope.androidApplication(),
        fileUtils = scope.get<FileUtils>(),
    )

    companion object {
        val instance: Function2<Scope, ParametersHolder, AttachmentFactory> = AttachmentFactoryDefinition()
    }
}
