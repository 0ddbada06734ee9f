/*
 * Checks getDashboardStats on a seeded database. Every class row keeps all of its pupils, whatever
 * their status, and t6 to t9 always come first, even when empty. Other levels follow them.
 * Establishment totals leave out pupils who abandoned, transferred or died.
 */
package com.example.eager26

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    @Test
    fun classRowsKeepEveryStatusAndAppendOtherLevelsAfterT6ToT9() {
        seed(
            eleve("1", "A", "t7", "F", "ABANDON"), eleve("2", "B", "t7", "M", "TRANSFERT"),
            eleve("3", "C", "t7", "F", "DECEDE"), eleve("4", "D", "t7", "F", "PASSANT"),
            eleve("5", "E", "T5 ", "M", null),
        )
        val stats = DatabaseHelper(app).getDashboardStats(CODE, "CEG Test")

        // "T5 " comes back as "t5", so levels are trimmed and lower-cased before they are grouped.
        assertEquals(listOf("t6", "t7", "t8", "t9", "t5"), stats.parClasse.map { it.niveau })
        val t7 = stats.parClasse[1]
        assertEquals(4, t7.total)
        assertEquals(1, t7.filles)
        assertEquals(1, t7.transferts)
        assertEquals(1, t7.decedes)
        // Only pupils 4 (PASSANT) and 5 (no status) remain in the total; pupil 5's null status
        // also counts as a missing decision.
        assertEquals(2, stats.total)
        assertEquals(1, stats.abandons)
        assertEquals(1, stats.sansDecision)
    }
}
