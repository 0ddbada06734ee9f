package com.example.eager26.model

/**
 * Aperçu de la fin d'année scolaire calculé à partir des statuts saisis.
 */
data class PromotionPreview(
    /** true si les données ont déjà été synchronisées. */
    val dejaSynchronise: Boolean = false,
    val total: Int = 0,
    val passants: Int = 0,
    val redoublants: Int = 0,
    val abandons: Int = 0,
    val transferts: Int = 0,
    val nouveaux: Int = 0,
    val decedes: Int = 0,
    /** Nombre d'élèves sans décision explicite. */
    val sansDecision: Int = 0,
    val sansDecisionParClasse: List<NiveauCount> = emptyList(),
    val parClasse: List<ClassePreview> = emptyList()
)
