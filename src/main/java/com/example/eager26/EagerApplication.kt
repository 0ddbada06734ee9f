/*
 * Gives WorkManager a builder-default Configuration whenever it asks the Application for one,
 * instead of a customised setup.
 */
package com.example.eager26

import android.app.Application
import androidx.work.Configuration

/** Démarre WorkManager à la demande (sans le fournisseur de démarrage d'androidx.startup). */
class EagerApplication : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
