/*
 * Koin factory for ChatViewSoundHelper that passes in the Android application held by Koin.
 */
package se.elvivel.android.di

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.ui.chatview.ChatViewSoundHelper

@Suppress("ClassName", "SpellCheckingInspection")
internal object ChatViewSoundHelperFactory : Function2<Scope, ParametersHolder, ChatViewSoundHelper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ChatViewSoundHelper {
        // androidApplication() throws unless Koin was started with an Android application.
        return ChatViewSoundHelper(p1.androidApplication())
    }
}
