/*
 * Tests how MainActivity ties the device to an establishment, against a LocalServer stub that
 * answers for the establishment, the t6 pupil list and the promotion preview. Each test sets its
 * own reply for the device's association. An associated device gets its code filled in and locked.
 * A new device locks only after the user confirms a dialog that names the establishment. A screen
 * destroyed before the reply shows no dialog. A refused association ends locked on the code the
 * server returns.
 */
package com.example.eager26

import android.content.Context
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityOnlineTest {

    private val server = LocalServer()
    /**
     * This is the device id the stubs are keyed on: ANDROID_ID, or "inconnu" when Settings.Secure
     * returns none.
     */
    private val appareil get() = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: "inconnu"

    @Before
    fun setUp() {
        goOnline()
        server.start()
        server.json("GET /api/etablissements/$CODE",
            """{"codeEtablissement":$CODE,"dren":"Analamanga","cisco":"Tana","zap":"Z1","etablissement":"CEG Test"}""")
        server.json("GET /api/eleves/$CODE/t6",
            """[{"instanceid":"a1","nom":"Rabe","niveau":"t6","sexe":"F","codeEtablissement":$CODE},
               {"instanceid":"a2","nom":"Koto","niveau":"t6","sexe":"M","codeEtablissement":$CODE}]""")
        server.json("GET /api/promotion/$CODE", """{"total":2}""")
    }

    @After
    fun tearDown() = server.stop()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun code() = app.getSharedPreferences("eager_prefs", Context.MODE_PRIVATE).getString("code_etab_verrouille", null)

    @Test
    fun associatedDeviceGetsItsCodeFilledInAndLocked() {
        server.json("GET /api/appareils/$appareil", """{"associe":true,"code":$CODE,"etablissement":"CEG Test"}""")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { a.binding.textEtab.text.toString() == "CEG Test" }

        // A locked state shows in three ways, all checked: the code is filled in, the field is
        // disabled and the lock marker is visible, and the code is persisted in eager_prefs.
        assertEquals(CODE.toString(), a.binding.editCode.text.toString())
        assertFalse(a.binding.editCode.isEnabled)
        assertEquals(View.VISIBLE, a.binding.textLock.visibility)
        assertEquals(CODE.toString(), code())
    }

    @Test
    fun enteringACodeShowsTheEstablishmentCachesPupilsAndLocksOnConfirm() {
        server.json("GET /api/appareils/$appareil", """{"associe":false}""")
        server.json("POST /api/appareils/$appareil/$CODE", """{"ok":true,"associe":true,"code":$CODE}""")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for the association GET means the device is known to be unassociated before a
        // code is typed.
        waitUntil { server.received("GET /api/appareils/$appareil") != null }

        // setText alone starts the lookup; no button is pressed.
        a.binding.editCode.setText(CODE.toString())
        // Both stubbed t6 pupils are cached locally and counted in the header before the
        // confirmation is looked at.
        waitUntil { DatabaseHelper(app).countEleves(CODE) == 2 && a.binding.textTotalEtab.text.contains("2") }
        assertEquals("CEG Test", a.binding.textEtab.text.toString())
        assertEquals("2 élèves", a.binding.tabT6Count.text.toString())

        val d = dialog()
        assertTrue(message(d).contains("CEG Test"))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { a.binding.textLock.visibility == View.VISIBLE }
        assertFalse(a.binding.editCode.isEnabled)
        assertEquals(CODE.toString(), code())
    }

    @Test
    fun noConfirmationIsOfferedOnceTheScreenIsClosed() {
        server.json("GET /api/appareils/$appareil", """{"associe":false}""")
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { server.received("GET /api/appareils/$appareil") != null }
        c.get().binding.editCode.setText(CODE.toString())
        // The screen is destroyed before the establishment reply arrives; the reply is still
        // cached, but no dialog may appear on a destroyed screen.
        c.pause().stop().destroy()
        waitUntil { DatabaseHelper(app).getEtablissement(CODE) != null }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusedAssociationExplainsAndLocksOnTheServersCode() {
        server.json("GET /api/appareils/$appareil", """{"associe":false}""")
        // The POST answers ok false with another establishment's name and code, which the screen
        // must adopt instead of the typed code.
        server.json("POST /api/appareils/$appareil/$CODE",
            """{"ok":false,"erreur":"Appareil déjà associé","etablissement":"Lycée Autre","code":987654321}""")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { server.received("GET /api/appareils/$appareil") != null }
        a.binding.editCode.setText(CODE.toString())
        waitUntil { ShadowDialog.getLatestDialog() != null }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // A second dialog follows the confirmation; it names the other establishment and quotes
        // the server's erreur text.
        waitUntil { dialog().isShowing && message(dialog()).contains("Lycée Autre") }
        assertTrue(message(dialog()).contains("Appareil déjà associé"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only after this explanation is acknowledged does the screen switch to 987654321 and lock
        // on it.
        waitUntil { a.binding.editCode.text.toString() == "987654321" }
        assertFalse(a.binding.editCode.isEnabled)
        assertEquals("987654321", code())
    }
}
