package com.example.eager26.model

/** Statistiques globales de l'établissement (tableau de bord). */
data class DashboardStats(
    val code: Long = 0,
    val etablissement: String? = null,
    val total: Int = 0,
    val filles: Int = 0,
    val garcons: Int = 0,
    val sexeNonRenseigne: Int = 0,
    val passants: Int = 0,
    val redoublants: Int = 0,
    val abandons: Int = 0,
    val transferts: Int = 0,
    val nouveaux: Int = 0,
    val decedes: Int = 0,
    val sansDecision: Int = 0,
    val parClasse: List<ClasseStat> = emptyList(),
)
