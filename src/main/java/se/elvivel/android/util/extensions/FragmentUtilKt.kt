/*
 * Attaches a freshly built Bundle as fragment arguments only when the initializer put something
 * into it.
 */
@file:JvmName("FragmentUtilKt")

package se.elvivel.android.util.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment

inline fun <reified T : Fragment> T.withArguments(initialize: Bundle?.() -> Unit) = apply {
    Bundle().also(
        initialize
    ).also {
        if (!it.isEmpty) {
            arguments = it
        }
    }
}
