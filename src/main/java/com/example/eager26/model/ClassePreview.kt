package com.example.eager26.model

/** Répartition des décisions pour une classe. */
data class ClassePreview(
    val niveau: String? = null,
    val total: Int = 0,
    val passants: Int = 0,
    val redoublants: Int = 0,
    val abandons: Int = 0,
    val transferts: Int = 0,
    val nouveaux: Int = 0,
    val decedes: Int = 0,
)
