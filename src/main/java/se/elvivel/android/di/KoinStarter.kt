/*
 * Starts Koin once with the application as its Android context and loads the data, network and
 * database modules; a second call throws.
 */
package se.elvivel.android.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

@Suppress("DEPRECATION")
fun start(
    application: Application,
    dataModule: Module,
    netModule: Module,
    databaseModule: Module,
) {
    startKoin {
        androidContext(application)
        modules(
            listOf(
                dataModule,
                netModule,
                databaseModule
            )
        )
    }
}
