package com.example.eager26

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

object SyncScheduler {

    // Identifiant unique : empêche la duplication de requêtes en attente
    private const val TRAVAIL_IMMEDIAT  = "sync_work"
    /**
     * Immediate and periodic work use separate unique names, so neither one replaces or blocks the
     * other.
     */
    private const val TRAVAIL_PERIODIQUE = "sync_periodique"

    private val reseauRequis = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Planifie une sync dès que le réseau est disponible.
     * APPEND_OR_REPLACE : ajoute la requête à la suite d'une sync déjà planifiée,
     * ou la remplace si celle-ci a échoué ou a été annulée.
     */
    fun envoyerDesQuePossible(context: Context) {
        // If the worker asks to retry, retries wait 30s and then grow exponentially.
        val requete = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(reseauRequis)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            TRAVAIL_IMMEDIAT,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            requete
        )
    }

    /**
     * Sync périodique.
     * Planifie une sync automatique toutes les 15 min quand le réseau est disponible.
     * KEEP : ne replanifie pas si le travail existe déjà.
     */
    fun demarrerSyncPeriodique(context: Context) {
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        val requete = PeriodicWorkRequestBuilder<SyncWorker>(
            15L, TimeUnit.MINUTES
        ).setConstraints(reseauRequis).build()

        // With KEEP, a changed interval or constraint has no effect while the old periodic work is
        // still scheduled.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            TRAVAIL_PERIODIQUE,
            ExistingPeriodicWorkPolicy.KEEP,
            requete
        )
    }
}
