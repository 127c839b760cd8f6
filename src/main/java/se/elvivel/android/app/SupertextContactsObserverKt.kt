/*
 * Reports whether READ_CONTACTS is currently granted. It is checked before registering the
 * contacts observer and again on every change.
 */
package se.elvivel.android.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun hasContactsPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
