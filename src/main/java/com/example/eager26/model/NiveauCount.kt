package com.example.eager26.model

/** Couple niveau → nombre, pour l'avertissement "sans décision" par classe. */
data class NiveauCount(
    val niveau: String? = null,
    val nb: Int = 0
)
