/*
 * Tests MainActivity offline on pupils seeded in the local database, with the device pre-locked on
 * CODE through eager_prefs. It covers folding the establishment header, a class tab's figures,
 * status pills and row order, search across several fields, and a first start with no locked code.
 * Glide is torn down after each test so its state does not carry over.
 */
package com.example.eager26

import android.content.Context
import android.view.View
import com.example.eager26.databinding.ItemEleveBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = com.bumptech.glide.Glide.tearDown()

    /** Offline, with the device already locked on CODE: the cached establishment opens. */
    private fun ouvrirHorsLigne(): MainActivity {
        app.getSharedPreferences("eager_prefs", Context.MODE_PRIVATE).edit()
            .putString("code_etab_verrouille", CODE.toString()).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun lignes(a: MainActivity): List<ItemEleveBinding> {
        // RecyclerView creates its rows during layout, so the list is laid out before its children
        // are read; only the attached children are returned.
        layOut(a.binding.recyclerEleves)
        val rv = a.binding.recyclerEleves
        return (0 until rv.childCount).map { ItemEleveBinding.bind(rv.getChildAt(it)) }
    }

    @Test
    fun headerExpandsAndCollapses() {
        seed(eleve("1", "RABE", "t6", "F", null))
        val a = ouvrirHorsLigne()
        val b = a.binding
        assertEquals("CEG Test", b.textEtab.text.toString())
        assertEquals(View.GONE, b.etabDetails.visibility)
        b.etabHeaderRow.performClick()
        assertEquals(View.VISIBLE, b.etabDetails.visibility)
        assertEquals("▲", b.textChevron.text.toString())
        assertEquals("DREN Analamanga", b.chipDren.text.toString())
        b.etabHeaderRow.performClick()
        assertEquals(View.GONE, b.etabDetails.visibility)
        assertEquals("▼", b.textChevron.text.toString())
    }

    @Test
    fun classTabListsItsPupilsNewcomersFirstWithFiguresAndPills() {
        // t6 has seven pupils: four F, one M, one G and one with no sex. 4 of 7 is 57%, and boys
        // show 2, so G counts as a boy. The t7 pupil stays out of this tab.
        seed(
            eleve("1", "zo", "t6", "F", "PASSANT"),
            eleve("2", "Andry", "t6", "M", "REDOUBLANT"),
            eleve("3", "Bema", "t6", "F", "ABANDON"),
            eleve("4", "Koto", "t6", "G", "TRANSFERT"),
            eleve("5", "Lova", "t6", "F", "DECEDE"),
            eleve("6", "Soa", "t6", "F", "NOUVEAU"),
            eleve("7", "Hery", "t6", null, null),
            eleve("8", "Autre", "t7", "F", null),
        )
        val a = ouvrirHorsLigne()
        val b = a.binding
        // The tab count of 7 includes abandoned, transferred and deceased pupils, unlike the
        // dashboard total.
        assertEquals("7 élèves", b.tabT6Count.text.toString())
        b.tabT6.performClick()

        assertEquals("7 élèves", b.textListeCount.text.toString())
        assertEquals("4", b.textFillesNum.text.toString())
        assertEquals("57%", b.textFillesPct.text.toString())
        assertEquals("2", b.textGarconsNum.text.toString())
        assertEquals("Passants 1", b.pillPassantsText.text.toString())
        assertEquals("Décédés 1", b.pillDecedesText.text.toString())
        assertEquals(View.VISIBLE, b.pillNouveaux.visibility)

        val rows = lignes(a)
        // Soa, the NOUVEAU pupil, comes first; the others follow in alphabetical order.
        assertEquals(listOf("Soa", "Andry", "Bema", "Hery", "Koto", "Lova", "zo"), rows.map { it.txtNom.text.toString() })
        val parNom = rows.associateBy { it.txtNom.text.toString() }
        assertEquals(View.VISIBLE, parNom.getValue("Soa").txtBadge.visibility)
        assertEquals("PASSANT", parNom.getValue("zo").txtStatut.text.toString())
        assertEquals("REDOUBLANT", parNom.getValue("Andry").txtStatut.text.toString())
        // An abandoned pupil's row is dimmed to 0.6 alpha.
        assertEquals(0.6f, parNom.getValue("Bema").layoutItem.alpha)
        assertEquals("TRANSFERT", parNom.getValue("Koto").txtStatut.text.toString())
        // A DECEDE status is shown with accents as DÉCÉDÉ.
        assertEquals("DÉCÉDÉ", parNom.getValue("Lova").txtStatut.text.toString())
        // A pupil with no status has its status label hidden.
        assertEquals(View.GONE, parNom.getValue("Hery").txtStatut.visibility)
    }

    @Test
    fun searchFiltersByNameFirstNameOrMotherAndCounts() {
        seed(
            eleve("1", "Rabe", "t8", "F", null, mere = "Voahangy"),
            eleve("2", "Rakoto", "t8", "M", null, mere = "Lalao"),
            eleve("3", "Solo", "t8", "M", null, mere = "Hanta"),
        )
        val a = ouvrirHorsLigne()
        a.binding.tabT8.performClick()

        // Matching ignores case, since lalao finds Rakoto through his mother Lalao; a filtered
        // list is counted as shown / total.
        a.binding.editRecherche.setText("lalao")
        assertEquals(listOf("Rakoto"), lignes(a).map { it.txtNom.text.toString() })
        assertEquals("1 / 3 élèves", a.binding.textListeCount.text.toString())

        // p3 appears in none of the seeded names or mothers, so pupil 3 is found through another
        // field that the eleve helper fills in.
        a.binding.editRecherche.setText("p3")
        assertEquals(listOf("Solo"), lignes(a).map { it.txtNom.text.toString() })

        // Clearing the query brings back the plain count with no slash.
        a.binding.editRecherche.setText("")
        assertEquals("3 élèves", a.binding.textListeCount.text.toString())
    }

    @Test
    fun firstStartOfflineBlocksTheCodeAndTabsAskForIt() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no locked code and no connection, the code field starts disabled and the class tabs
        // answer only with a toast.
        assertTrue(!a.binding.editCode.isEnabled)
        a.binding.tabT6.performClick()
        assertEquals("Saisis d'abord un code établissement", ShadowToast.getTextOfLatestToast())
    }
}
