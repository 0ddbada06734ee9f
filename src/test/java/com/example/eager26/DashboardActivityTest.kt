/*
 * Checks the dashboard screen with both of its data sources. Without goOnline() it shows figures
 * computed from pupils seeded into the local database. Online, it shows figures from a LocalServer
 * stub, exports two PDFs through DownloadManager, and runs the year promotion round trip back to
 * the main screen. Each test opens the screen with the establishment code and name as extras and
 * reads the views through a re-bound binding; the server is stopped after every test.
 */
package com.example.eager26

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.eager26.databinding.ActivityDashboardBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private val server = LocalServer()

    @After
    fun tearDown() = server.stop()

    private fun ouvrir(): Pair<DashboardActivity, ActivityDashboardBinding> {
        val intent = Intent(app, DashboardActivity::class.java).putExtra("code", CODE).putExtra("etab", "CEG Test")
        val a = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        // One second of looper time lets posted main-thread work run before the caller reads any
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // bind() looks its views up by id under the given root, so headerBar's parent has to be
        // the root of the inflated layout.
        return a to ActivityDashboardBinding.bind(a.findViewById<View>(R.id.headerBar)!!.parent as View)
    }

    private fun texte(v: TextView) = v.text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Pixels of [v], drawn as on screen, that have exactly [couleur]. */
    private fun pixels(v: View, couleur: Int, png: String): Int {
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        File("target/screens/$png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getPixels fills the array row by row with the bitmap width as stride, so each pixel is
        // counted once; only exact ARGB matches count, which leaves out blended edge pixels.
        val tous = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return tous.count { it == couleur }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun offlineShowsLocalFiguresAndCharts() {
        // The t7 pupils with ABANDON, TRANSFERT or DECEDE leave the total at 5: girls are pupils 1
        // and 3, boys 2 and 8, and pupil 4 has no sex. Four of the five have a status, because
        // pupil 3's is null.
        seed(
            eleve("1", "A", "t6", "F", "PASSANT"), eleve("2", "B", "t6", "M", "REDOUBLANT"),
            eleve("3", "C", "t6", "F", null), eleve("4", "D", "t6", null, "NOUVEAU"),
            eleve("5", "E", "t7", "F", "ABANDON"), eleve("6", "F", "t7", "M", "TRANSFERT"),
            eleve("7", "G", "t7", "F", "DECEDE"), eleve("8", "H", "t9", "M", "PASSANT"),
        )
        val (_, b) = ouvrir()
        assertEquals("5", texte(b.textTotalCount))
        assertEquals("2", texte(b.textFillesCount))
        assertEquals("2", texte(b.textGarconsCount))
        assertEquals("Sexe non renseigné : 1 élève(s)", texte(b.textSexeInfo))
        assertEquals("4 / 5 élèves", texte(b.textAvancement))
        assertTrue(texte(b.textSubtitle).endsWith("hors ligne"))
        // There is one cell per class in t6 to t9 order; t7 and t8 show zeros, and pupil 4 adds to
        // no cell in t6.
        assertEquals(listOf("👧 2\n👦 1", "👧 0\n👦 0", "👧 0\n👦 0", "👧 0\n👦 1"),
            (0 until b.rowSexeClasses.childCount).map { (b.rowSexeClasses.getChildAt(it) as TextView).text.toString() })

        val vert = 0xFF00C853.toInt()
        // More than 100 pixels of this exact colour in each chart proves the bars and the donut
        // were really painted, which the native graphics mode on this test makes possible.
        assertTrue(pixels(b.barClasses, vert, "dashboard_bars.png") > 100)
        assertTrue(pixels(b.pieDecisions, vert, "dashboard_donut.png") > 100)
    }

    @Test
    fun onlineShowsTheServersFiguresAndExportsBothPdfs() {
        goOnline()
        server.start()
        server.json("GET /api/dashboard/$CODE",
            """{"code":$CODE,"etablissement":"CEG Serveur","total":40,"filles":22,"garcons":18,"passants":30,
               "redoublants":10,"parClasse":[{"niveau":"t6","total":40,"passants":30,"redoublants":10,"filles":22,"garcons":18}]}""")
        val (a, b) = ouvrir()
        // The title switches to the server's establishment name only when the stubbed dashboard
        // reply has been applied.
        waitUntil { texte(b.textTitle) == "Tableau de bord — CEG Serveur" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("40", texte(b.textTotalCount))
        // 22 girls out of 40 is 55.0 %, written with a comma as the decimal separator.
        assertEquals("55,0 %", texte(b.textFillesPct))
        assertEquals("ID Établissement : $CODE", texte(b.textSubtitle))
        assertTrue(b.btnSync.isEnabled)

        b.btnExportPdf.performClick()
        val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
        assertEquals(2, dm.requestCount)
        val urls = (0 until 2).map { shadowOf(dm.getRequest(it.toLong())).uri.toString() }
        // The expected URLs begin with the eager.server property, which has no trailing slash, and
        // end with one path for the girls' list and one for the boys'.
        assertEquals(listOf("filles", "garcons").map { "${System.getProperty("eager.server")}/api/export/pdf/$CODE/$it" }, urls)
    }

    @Test
    fun yearSynchronisationRunsAndTheMainScreenReloads() {
        goOnline()
        server.start()
        // Pre-locking the device on CODE lets MainActivity load that establishment at start from
        // the stubs below.
        app.getSharedPreferences("eager_prefs", 0).edit().putString("code_etab_verrouille", CODE.toString()).commit()
        // The stub path uses the "inconnu" fallback that MainActivityOnlineTest applies when
        // Settings.Secure returns no ANDROID_ID.
        server.json("GET /api/appareils/inconnu", """{"associe":true,"code":$CODE}""")
        server.json("GET /api/etablissements/$CODE", """{"codeEtablissement":$CODE,"etablissement":"CEG Test"}""")
        server.json("GET /api/dashboard/$CODE", """{"code":$CODE,"total":3,"passants":3}""")
        server.json("GET /api/promotion/$CODE",
            """{"total":3,"passants":2,"redoublants":1,"parClasse":[{"niveau":"t6","total":3,"passants":2,"redoublants":1}]}""")
        server.json("POST /api/promotion/$CODE", """{"ok":true,"elevesTraites":2}""")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texte(main.binding.textEtab) == "CEG Test" }
        main.binding.btnDashboard.performClick()
        // The same intent builds the dashboard and later carries its result back to MainActivity.
        val versTableau = shadowOf(main).nextStartedActivityForResult

        val dash = Robolectric.buildActivity(DashboardActivity::class.java, versTableau.intent).setup().get()
        dash.findViewById<View>(R.id.btnSync)!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The preview dialog lists each class from the stubbed preview: t6 with 3 pupils, of whom
        // 2 pass and 1 repeats.
        assertTrue(dialog().findViewById<TextView>(android.R.id.message)!!.text.contains("▸ t6 (3 élèves) : 2 passant(e)s, 1 redoubl."))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After confirming, the latest dialog reports the server's elevesTraites count of 2.
        waitUntil { dialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("2 élève(s) déplacé(s)") }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dash.findViewById<View>(R.id.btnBack)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(dash).resultCode)

        // Requests are counted before the result is delivered, so a further GET of the t6 list can
        // only come from the reload that RESULT_OK triggers.
        val avant = server.requests.count { it.path == "/api/eleves/$CODE/t6" }
        shadowOf(main).receiveResult(versTableau.intent, shadowOf(dash).resultCode, shadowOf(dash).resultIntent)
        waitUntil { server.requests.count { it.path == "/api/eleves/$CODE/t6" } > avant }
        assertEquals(View.GONE, main.binding.statsPanel.visibility)
    }
}
