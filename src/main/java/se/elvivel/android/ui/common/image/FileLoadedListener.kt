/*
 * Callback that receives either the loaded file or the exception that stopped loading.
 */
package se.elvivel.android.ui.common.image

import java.io.File

interface FileLoadedListener {
    fun onFileLoaded(file: File)
    fun onError(exception: Exception)
}
