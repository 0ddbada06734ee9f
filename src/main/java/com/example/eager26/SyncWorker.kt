/*
 * Uploads every locally pending pupil edit with blocking Retrofit calls from the worker's
 * background thread, and clears a pupil's pending mark only after the server accepts that pupil's
 * request. Pupils that succeed stay synced even when another pupil in the same run fails. Any
 * failure makes the whole run ask WorkManager for a retry, so a later run resends only what is
 * still pending.
 */
package com.example.eager26

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.eager26.network.RetrofitClient
import java.io.IOException

/**
 * Envoie au serveur les élèves modifiés hors ligne (a_sync=1). Réseau ou serveur en échec :
 * retry, pour que rien en attente ne se perde.
 */
class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val db = DatabaseHelper(applicationContext)
        var echec = false
        for (e in db.getElevesASync()) {
            // Même corps que DetailEleveActivity à l'enregistrement
            val body = mutableMapOf(
                "contact_recepteur" to (e.contact_recepteur ?: ""),
                "nom" to (e.nom ?: ""),
                "prenom" to (e.prenom ?: ""),
                "nom_mere" to (e.nom_mere ?: ""),
                "niveau" to (e.niveau ?: ""),
                "statut_eleve" to (e.statut_eleve ?: ""),
                "a_fait_5_examens" to when (e.a_fait_5_examens) { true -> "true"; false -> "false"; null -> "" }
            )
            // A null birth date leaves the key out of the body entirely, while the other null
            // fields are sent as empty strings.
            e.date_naissance?.let { body["date_naissance"] = it }
            val ok = try {
                // A non-2xx status and an IOException both count as failure; any other exception
                // escapes doWork.
                RetrofitClient.getInstance().updateEleve(e.instanceid, body).execute().isSuccessful
            } catch (ex: IOException) {
                false
            }
            if (ok) db.markAsSynced(e.instanceid) else echec = true
        }
        return if (echec) Result.retry() else Result.success()
    }
}
