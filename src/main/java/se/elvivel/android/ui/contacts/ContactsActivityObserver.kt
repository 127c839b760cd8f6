/*
 * Adapts a plain Kotlin function into a LiveData Observer, so a function-typed handler can observe
 * LiveData.
 */
package se.elvivel.android.ui.contacts

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ContactsActivityObserver<T>(
    val function: (T) -> Unit,
) : Observer<T>, FunctionAdapter {
    /**
     * Exposing the wrapped function through FunctionAdapter lets equals compare adapters by the
     * function they wrap.
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.getFunctionDelegate()
        }
        return false
    }

    /**
     * Hashing the function keeps hashCode consistent with equals, so two adapters around one
     * function match in hash-based collections.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
