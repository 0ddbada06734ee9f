/*
 * Immutable value that only carries fields and has no behaviour of its own.
 */
package com.example.eager26.model

/**
 * associe defaults to false, and every other field is nullable and defaults to null.
 */
data class AppareilAssociation(
    val associe: Boolean = false,
    val ok: Boolean? = null,
    val code: Long? = null,
    val etablissement: String? = null,
    val erreur: String? = null,
)
