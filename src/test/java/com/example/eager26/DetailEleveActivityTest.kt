/*
 * Exercises the save paths of the pupil detail screen against a LocalServer stub. An offline save
 * writes the pupil locally and leaves it pending for SyncWorker, and an online save PUTs the field
 * map and caches it. A 4xx reply is refused with nothing stored, while a 5xx reply falls back to
 * the pending path. The worker is built through WorkManager's default factory, so its constructor
 * is checked as WorkManager calls it. A photo test feeds a JPEG through the camera intent's output
 * file.
 */
package com.example.eager26

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class DetailEleveActivityTest {

    private val server = LocalServer()

    @After
    fun tearDown() = server.stop()

    /** Opens the pupil a1 as MainActivity.openDetail does, chooses Passant and saves. */
    private fun enregistrerPassant(): DetailEleveActivity {
        seed(eleve("a1", "Rabe", "t6", "F", null))
        // The birth date arrives as an ISO instant and the contact with spaces; the uploads below
        // expect 2012-03-04 and "32 12 345 67" turned into 0321234567.
        val intent = Intent(app, DetailEleveActivity::class.java)
            .putExtra("instanceid", "a1").putExtra("nom", "Rabe").putExtra("prenom", "Soa")
            .putExtra("nom_mere", "Lalao").putExtra("niveau", "t6")
            .putExtra("date_naissance", "2012-03-04T00:00:00Z").putExtra("contact", "32 12 345 67")
        val a = Robolectric.buildActivity(DetailEleveActivity::class.java, intent).setup().get()
        // The saved PASSANT status confirms that spinner position 2 is Passant.
        a.findViewById<android.widget.Spinner>(R.id.spinnerDecision)!!.setSelection(2)
        waitUntil { true }
        a.findViewById<View>(R.id.btnSave)!!.performClick()
        return a
    }

    private fun statut() = DatabaseHelper(app).getStatutEleve("a1")

    /** Created by WorkManager's default factory, as WorkManager creates it. */
    private fun worker(): Worker {
        // single() throws unless WorkerParameters has exactly one public constructor; the inline
        // Executor runs tasks on the calling thread.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, Executor { it.run() }, null, null, null, null)
        // With no custom factory, the default factory builds SyncWorker by reflection through its
        // (Context, WorkerParameters) constructor.
        return WorkerFactory.getDefaultWorkerFactory()
            .createWorkerWithDefaultFallback(app, SyncWorker::class.java.name, params as WorkerParameters) as Worker
    }

    @Test
    fun opensWithItsExtrasAndAsksForADecision() {
        seed(eleve("a1", "Rabe", "t6", "F", "NOUVEAU"))
        val intent = Intent(app, DetailEleveActivity::class.java).putExtra("instanceid", "a1")
            .putExtra("nom", "Rabe").putExtra("prenom", "Soa").putExtra("date_naissance", "2012-03-04")
            .putExtra("contact", "0341234567")
        val a = Robolectric.buildActivity(DetailEleveActivity::class.java, intent).setup().get()
        assertEquals("Rabe Soa", a.findViewById<android.widget.TextView>(R.id.textSubtitle)!!.text.toString())
        // The date is shown day first: 2012-03-04 becomes 04/03/2012.
        assertEquals("04/03/2012", a.findViewById<android.widget.EditText>(R.id.editDate)!!.text.toString())
        // The seeded NOUVEAU status is what makes the newcomer badge visible.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.textBadgeNouveau)!!.visibility)
    }

    @Test
    fun savedOfflineIsPendingThenTheWorkerUploadsIt() {
        val a = enregistrerPassant()
        // Even offline the save finishes the screen with RESULT_OK and leaves exactly one pupil
        // pending.
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("PASSANT", statut())
        assertEquals(1, DatabaseHelper(app).countPendingSync())

        server.start()
        server.json("PUT /api/eleve/a1", """{"instanceid":"a1"}""")
        // doWork runs directly on the test thread; with the only pending pupil accepted, it
        // returns success.
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        val body = server.received("PUT /api/eleve/a1")!!.body.readUtf8()
        assertTrue(body, body.contains("\"statut_eleve\":\"PASSANT\"") && body.contains("\"contact_recepteur\":\"0321234567\""))
        // a_fait_5_examens was never set, so it goes out empty, and the date is cut down to its
        // day.
        assertTrue(body, body.contains("\"date_naissance\":\"2012-03-04\"") && body.contains("\"a_fait_5_examens\":\"\""))
        assertEquals(0, DatabaseHelper(app).countPendingSync())
    }

    @Test
    fun workerRetriesAndKeepsTheEditWhenTheServerFails() {
        enregistrerPassant()
        server.start()
        server.json("PUT /api/eleve/a1", "{}", code = 503)
        // A 503 makes the PUT unsuccessful without an IOException, so the worker asks for a retry
        // and the edit stays pending.
        assertEquals(ListenableWorker.Result.retry(), worker().doWork())
        assertEquals(1, DatabaseHelper(app).countPendingSync())
    }

    @Test
    fun savedOnlineSendsTheMapAndCachesIt() {
        goOnline()
        server.start()
        server.json("PUT /api/eleve/a1", """{"instanceid":"a1"}""")
        val a = enregistrerPassant()
        waitUntil { a.isFinishing }
        val body = server.received("PUT /api/eleve/a1")!!.body.readUtf8()
        assertTrue(body, body.contains("\"nom_mere\":\"Lalao\"") && body.contains("\"niveau\":\"t6\""))
        assertEquals("PASSANT", statut())
        // Accepted online, the edit is stored with no pending mark.
        assertEquals(0, DatabaseHelper(app).countPendingSync())
    }

    @Test
    fun clientErrorIsRefusedAndNothingIsStored() {
        goOnline()
        server.start()
        server.json("PUT /api/eleve/a1", "{}", code = 422)
        val a = enregistrerPassant()
        // A 4xx is a refusal: the screen stays open, a toast names the status code, and no status
        // is stored.
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("422") == true }
        assertFalse(a.isFinishing)
        assertNull(statut())
    }

    @Test
    fun serverErrorKeepsTheEditPending() {
        goOnline()
        server.start()
        server.json("PUT /api/eleve/a1", "{}", code = 502)
        val a = enregistrerPassant()
        // A 5xx is handled like being offline: the screen closes and the edit waits for the
        // worker.
        waitUntil { a.isFinishing }
        assertEquals("PASSANT", statut())
        assertEquals(1, DatabaseHelper(app).countPendingSync())
    }

    @Test
    fun newPhotoIsUploadedAndItsNameCached() {
        goOnline()
        server.start()
        server.json("POST /api/eleve/a1/photo", """{"photo_jeune_fille":"a1_2.jpg"}""")
        seed(eleve("a1", "Rabe", "t6", "F", null))
        val a = Robolectric.buildActivity(DetailEleveActivity::class.java,
            Intent(app, DetailEleveActivity::class.java).putExtra("instanceid", "a1")).setup().get()
        a.findViewById<View>(R.id.btnReprendrePhoto)!!.performClick()

        // EXTRA_OUTPUT names a file under cacheDir/photos; the test writes a 40 by 30 JPEG there
        // and then returns RESULT_OK with no data intent, as a camera writing to EXTRA_OUTPUT
        // does.
        val demande = shadowOf(a).nextStartedActivityForResult
        val sortie = demande.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(File(a.cacheDir, "photos"), sortie.lastPathSegment!!)
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(demande.intent, Activity.RESULT_OK, null)

        // The file name returned by the server, not a name built locally, ends up cached for the
        // pupil.
        waitUntil { DatabaseHelper(app).getEleves(CODE, "t6").single().photo_jeune_fille == "a1_2.jpg" }
        val envoi = server.received("POST /api/eleve/a1/photo")!!.body.readUtf8()
        assertTrue(envoi.contains("name=\"photo\""))
    }
}
