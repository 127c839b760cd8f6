/*
 * Turns a (T?) -> Unit lambda into a LiveData Observer. Equality and hash code follow the wrapped
 * lambda, so two adapters around the same function count as the same observer.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverAdapter<T>(
    private val function: (T?) -> Unit
) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) = function(value)

    override fun equals(other: Any?) = (other is Observer<*>) && (other is FunctionAdapter) &&
            function == other.functionDelegate

    override fun hashCode() = function.hashCode()
}
