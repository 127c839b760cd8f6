/*
 * Koin factory that builds a MessagesQueue around the FileAttachmentProcessor resolved from the
 * scope.
 */
package se.elvivel.android.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import se.elvivel.android.app.message.MessagesQueue
import se.elvivel.android.file.FileAttachmentProcessor

internal class MessagesQueueDefinition : Function2<Scope, ParametersHolder, MessagesQueue> {
    override fun invoke(scope: Scope, defHolder: ParametersHolder): MessagesQueue {
        // Each call to invoke constructs a new MessagesQueue around whatever processor the scope
        // returns.
        return MessagesQueue(scope.get<FileAttachmentProcessor>())
    }

    companion object {
        val instance: Function2<Scope, ParametersHolder, MessagesQueue> = MessagesQueueDefinition()
    }
}
