/*
 * Wraps a plain function as a LiveData Observer, so the activity's function objects can be passed
 * to observe and get each new value through onChanged.
 */
package se.elvivel.android.ui.community.page

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CommunityPageActivityObserverAdapter(
    val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two adapters are equal when they wrap equal functions, so a new adapter around the same
     * function matches one that is already registered. hashCode uses the same function to stay
     * consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        val isObserver = other is Observer<*>
        val isAdapter = other is FunctionAdapter
        return if (isObserver && isAdapter) {
            function == (other as FunctionAdapter).functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
