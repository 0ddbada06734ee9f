package com.example.eager26.model

/** Réponse du serveur au lancement de la nouvelle année scolaire. */
data class PromotionResult(
    val ok: Boolean? = null,
    val elevesTraites: Int = 0,
    val erreur: String? = null,
)
