package com.example.eager26.model

/** Statistiques agrégées pour une classe / niveau d'étude. */
data class ClasseStat(
    val niveau: String? = null,
    val total: Int = 0,
    val passants: Int = 0,
    val redoublants: Int = 0,
    val decedes: Int = 0,
    val nouveaux: Int = 0,
    val transferts: Int = 0,
    val filles: Int = 0,
    val garcons: Int = 0,
)
