package com.example.eager26.model

/**
 * Every field has a default, so a no-argument constructor exists. synced defaults to 1, so a new
 * record counts as synchronised until it is set to 0.
 */
data class Donnees(
    val instanceid: String = "",
    val dren: String? = null,
    val cisco: String? = null,
    val zap: String? = null,
    val etablissement: String? = null,
    var niveau: String? = null,
    var nom: String? = null,
    var prenom: String? = null,
    var nom_mere: String? = null,
    val date_naissance: String? = null,
    val sexe: String? = null,
    val codeEtablissement: Long? = null,
    val photo_jeune_fille: String? = null,
    // --- Promotion (fin d'année scolaire) ---
    // null tant que la décision n'a pas été prise.
    var statut_eleve: String? = null,

    // true  = a réussi ses 5 examens
    // false = a raté au moins un examen
    // null  = non renseigné
    var a_fait_5_examens: Boolean? = null,
    var contact_recepteur: String? = null,
    // --- Sync locale ---
    // 1 = synchronisé, 0 = en attente
    var synced: Int = 1
)
