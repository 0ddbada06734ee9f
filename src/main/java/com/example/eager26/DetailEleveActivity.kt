/*
 * Shows and edits one pupil's record. onCreate fills the form from intent extras, falling back to
 * the local DatabaseHelper cache for the status and the five-exam answer, then wires the pickers,
 * a decision spinner and a save button. Saving checks the phone number, the decision and, for
 * Redoublant, the yes/no exam answer, then sends a field map through RetrofitClient.updateEleve.
 * With no network, a 5xx reply or a transport failure, it writes locally through
 * enregistrerOffline and asks SyncScheduler to send later. The spinner listener, demanderExamens5
 * and majLigneExamens share examens5, positionPrecedente and ignorerProchainEvenement to keep the
 * exam question in step with the chosen decision, while a separate path captures, compresses and
 * uploads a new photo at once.
 */
package com.example.eager26

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.example.eager26.databinding.ActivityDetailEleveBinding
import com.example.eager26.model.Donnees
import com.example.eager26.network.RetrofitClient

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sets RESULT_OK with an Intent of the new values whenever a save is accepted online or stored
 * locally, so the caller can refresh its row. A 4xx reply leaves the screen open and sets no
 * result.
 */
class DetailEleveActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDetailEleveBinding
    /**
     * Index 0 is a placeholder that maps to no status in statutDepuisLibelle. The order here
     * defines the spinner positions, so positionInitiale and positionPrecedente are indexes into
     * this list, with Redoublant at 1 and Passant at 2.
     */
    private val decisions = listOf("Votre choix", "Redoublant", "Passant", "Abandon", "Transfert", "Décédé")

    // Statut de l'élève à l'ouverture (ex. NOUVEAU, PASSANT…)
    private var statutInitial: String = ""
    // Spinner : on ignore l'événement déclenché par le réglage programmatique initial
    private var ignorerProchainEvenement = false
    // Position précédente du spinner — restaurée si l'utilisateur annule la question
    private var positionPrecedente = 0

    // Réponse à la question sur les 5 épreuves de l'examen (uniquement pour un Redoublant)
    private var examens5: Boolean? = null

    /**
     * Kept as a field because envoyerPhoto runs from the camera result callback, outside onCreate
     * where the id is read from the intent.
     */
    private var eleveInstanceid: String = ""
    /**
     * Starts as the intent's file name and is replaced by the name the server returns after a
     * successful upload.
     */
    private var photoActuelle: String? = null
    /**
     * The file handed to the camera. The result callback reads it back here because TakePicture
     * only reports a boolean.
     */
    private var fichierPhotoTemp: File? = null

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started. Launching happens later, from lancerCamera.
     */
    private val lanceurCamera = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val fichier = fichierPhotoTemp
        // A missing or zero-length file counts as a cancel even when the camera reports success,
        // so an empty capture is never compressed or uploaded.
        if (ok && fichier != null && fichier.length() > 0) {
            envoyerPhoto(fichier)   // envoi immédiat de la nouvelle photo prise
        } else {
            Toast.makeText(this, "Prise de photo annulée", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks only that the active network advertises internet capability; the server is not
     * probed, which is why the save path still handles onFailure and 5xx replies.
     */
    private fun isInternetAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // statut brut (base / cache) → libellé du spinner
    private fun libelleDepuisStatut(statut: String): String? = when (statut.trim().uppercase()) {
        "PASSANT" -> "Passant"
        "REDOUBLANT" -> "Redoublant"
        "ABANDON" -> "Abandon"
        "TRANSFERT" -> "Transfert"
        "DECEDE" -> "Décédé"
        else -> null   // NOUVEAU ou inconnu → pas de décision encore
    }

    // libellé du spinner → statut à enregistrer (null = décision non prise)
    private fun statutDepuisLibelle(libelle: String): String? = when (libelle) {
        "Passant" -> "PASSANT"
        "Redoublant" -> "REDOUBLANT"
        "Abandon" -> "ABANDON"
        "Transfert" -> "TRANSFERT"
        "Décédé" -> "DECEDE"
        else -> null
    }

    /**
     * Everything the screen needs is built here: form values, pickers, spinner state and the save
     * pipeline whose closures capture instanceid and niveauInitial.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailEleveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Barre d'état bleue
        window.statusBarColor = Color.parseColor("#1976D2")

        // Espace pour la barre d'état au-dessus du bandeau
        val paddingHaut = binding.headerBar.paddingTop
        // Padding is rebuilt from the top padding captured before the listener, so repeated inset
        // dispatches do not stack the status bar height again each time.
        ViewCompat.setOnApplyWindowInsetsListener(binding.headerBar) { v, insets ->
            val barre = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, paddingHaut + barre, v.paddingRight, v.paddingBottom)
            insets
        }
        // Forces one inset pass now, so the header gets its padding without waiting for another
        // layout change.
        ViewCompat.requestApplyInsets(binding.headerBar)

        val instanceid = intent.getStringExtra("instanceid") ?: ""
        val niveauInitial = intent.getStringExtra("niveau") ?: ""
        val photo = intent.getStringExtra("photo")
        eleveInstanceid = instanceid
        photoActuelle = photo

        val nomInitial = intent.getStringExtra("nom") ?: ""
        val prenomInitial = intent.getStringExtra("prenom") ?: ""

        // Statut : extra d'intent, sinon celui de la base locale (cache).
        // La base fournit aussi la réponse aux 5 épreuves.
        val dbInit = DatabaseHelper(this)
        // A missing or blank extra falls through to the cached status. If neither exists the
        // status is empty, which later behaves like "no decision" rather than like NOUVEAU.
        val statutEleve = (intent.getStringExtra("statut_eleve") ?: "").ifBlank {
            dbInit.getStatutEleve(instanceid) ?: ""
        }
        // Trimmed and upper-cased so libelleDepuisStatut and the NOUVEAU prefix checks compare the
        // same way; for example " passant " becomes "PASSANT".
        statutInitial = statutEleve.trim().uppercase()
        // Loaded whatever the status is; majLigneExamens only shows it while the spinner is on
        // Redoublant.
        examens5 = dbInit.getExamens5(instanceid)

        val nomMere = intent.getStringExtra("nom_mere") ?: ""
        val contactInitial = intent.getStringExtra("contact") ?: ""

        // Remplir la fiche
        binding.editNom.setText(nomInitial)
        binding.editPrenom.setText(prenomInitial)
        binding.editNomMere.setText(nomMere)
        // For example "2010-04-07T06:33:22.915Z" is shown as "07/04/2010"; text in any other form
        // is shown trimmed but unchanged.
        binding.editDate.setText(dateVersAffichage(intent.getStringExtra("date_naissance")))
        // Normalised for display too, so "32 345 6789" appears as "0323456789", the same form the
        // save check expects.
        binding.editContact.setText(normaliserContact(contactInitial))
        binding.editClasse.setText(niveauInitial)
        binding.textSubtitle.text = "$nomInitial $prenomInitial".trim()

        binding.btnBack.setOnClickListener { finish() }

        // Date de naissance — sélecteur de date (évite toute erreur de saisie)
        binding.editDate.isFocusable = false
        // Not focusable, so no keyboard opens; the text changes only through the date picker
        // below.
        binding.editDate.isClickable = true
        binding.editDate.hint = "jj/mm/aaaa"
        binding.editDate.setOnClickListener {
            val cal = Calendar.getInstance()
            // date déjà saisie → l'afficher dans le sélecteur
            val saisi = binding.editDate.text.toString().split("/")
            // Only text with three slash-separated integers seeds the picker. The month is 1-based
            // in the text but 0-based in Calendar, hence m - 1; any other text leaves today's
            // date.
            if (saisi.size == 3) {
                val j = saisi[0].toIntOrNull(); val m = saisi[1].toIntOrNull(); val a = saisi[2].toIntOrNull()
                if (j != null && m != null && a != null) cal.set(a, m - 1, j)
            }
            // The picker's month is 0-based, so it is shifted by one when formatted. For example
            // year 2010, month 3, day 7 becomes "07/04/2010", which dateVersBase can later parse.
            android.app.DatePickerDialog(this,
                { _, an, mois, jour ->
                    binding.editDate.setText(String.format(Locale.FRANCE, "%02d/%02d/%04d", jour, mois + 1, an))
                },
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Classe — choix t6 / t7 / t8 / t9
        binding.editClasse.isEnabled = true
        binding.editClasse.isFocusable = false
        binding.editClasse.isClickable = true
        binding.editClasse.setOnClickListener {
            val classes = arrayOf("t6", "t7", "t8", "t9")
            // Préselectionner la classe saisie (si elle est valide) dans la liste
            val saisie = binding.editClasse.text.toString().trim().lowercase()
            // A class not in the list gives -1, which the dialog treats as no preselected item.
            val index = classes.indexOf(saisie)
            AlertDialog.Builder(this)
                .setTitle("Choisir la classe")
                .setSingleChoiceItems(classes, index) { dialog, which ->
                    binding.editClasse.setText(classes[which])
                    dialog.dismiss()
                }
                .setNegativeButton("Annuler", null)
                .show()
        }

        // Spinner décision
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, decisions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerDecision.adapter = adapter

        // Position initiale : décision déjà enregistrée, sinon "Votre choix"
        val libelleInitial = libelleDepuisStatut(statutInitial)
        // For example statutInitial "REDOUBLANT" gives "Redoublant" and position 1, while
        // "NOUVEAU" or an empty status gives null and position 0.
        val positionInitiale = if (libelleInitial != null) decisions.indexOf(libelleInitial) else 0
        positionPrecedente = positionInitiale
        // Le réglage initial ne doit pas déclencher le sélecteur des 5 épreuves
        ignorerProchainEvenement = true
        // The listener attached below still receives this initial selection once the spinner lays
        // out. The flag set just before lets that first event skip the exam question.
        binding.spinnerDecision.setSelection(positionInitiale)

        // Badge pour un élève NOUVEAU
        binding.textBadgeNouveau.visibility =
            if (statutInitial.startsWith("NOUVEAU")) View.VISIBLE else View.GONE

        binding.spinnerDecision.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Runs for both the initial programmatic selection and user choices; only user choices
            // reach the Redoublant question or the reset below.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val libelle = parent.getItemAtPosition(position).toString()
                // Colours are applied even for the skipped initial event, so a loaded decision
                // tints the name fields straight away.
                colorerChamps(libelle)
                // Code couleur + validation visuelle : dès qu'un choix (≠ placeholder) est fait,
                // on retire l'avertissement.
                if (position != 0) binding.textErreurDecision.visibility = View.GONE
                // The flag is consumed by exactly one event, then cleared, so the next real choice
                // is handled normally.
                if (ignorerProchainEvenement) {
                    ignorerProchainEvenement = false
                    majLigneExamens()
                    return
                }
                // positionPrecedente is not updated here; it moves to the Redoublant position only
                // once the dialog gets an answer, so a cancel can revert to the prior choice.
                if (libelle == "Redoublant") {
                    // Le champ "Examens" apparaît → on pose la question OUI / NON
                    demanderExamens5(position)
                } else {
                    // Leaving Redoublant discards any answer, so choosing Redoublant again always
                    // asks the question anew.
                    examens5 = null
                    positionPrecedente = position
                    majLigneExamens()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Premier ajustement du champ "Examens" (caché si l'élève n'est pas redoublant)
        majLigneExamens()

        // Charger la photo de l'élève par son nom de fichier (Glide)
        if (!photo.isNullOrEmpty()) {
            // The stored value is only a file name; the URL is the API base plus a fixed image
            // folder plus that name.
            val url = "${RetrofitClient.BASE_URL}/images/PHOTO_JEUNE_FILLE/$photo"
            Glide.with(this).load(url).into(binding.imagePhoto)
        }

        // Changer la photo : nécessite la CONNEXION INTERNET (envoi immédiat au serveur)
        binding.btnReprendrePhoto.setOnClickListener {
            // The photo has no offline queue, so the camera is not even opened without a network.
            if (!isInternetAvailable()) {
                Toast.makeText(this, "Connexion internet requise pour changer la photo", Toast.LENGTH_LONG).show()
            } else {
                lancerCamera()
            }
        }

        // Re-modifier les 5 épreuves en cliquant sur le champ "Examens"
        binding.textExamens5.setOnClickListener {
            // Only reopens the question while Redoublant is selected, matching the only case where
            // majLigneExamens makes this line visible.
            if (binding.spinnerDecision.selectedItem.toString() == "Redoublant") {
                demanderExamens5(binding.spinnerDecision.selectedItemPosition)
            }
        }

        // Enregistrer → mise à jour de l'élève via l'API
        binding.btnSave.setOnClickListener {
            // Téléphone : obligatoire, 10 chiffres (032, 033, 034, 037 ou 038)
            // — on bloque l'enregistrement tant qu'il est invalide ou vide
            val contactClean = normaliserContact(binding.editContact.text.toString())
            // Checked after normalising, so "033 12 345 67" passes as "0331234567", while
            // "0351234567" or an empty field is refused and the screen stays open.
            if (!Regex("^03[23478]\\d{7}$").matches(contactClean)) {
                binding.editContact.error = "Numéro obligatoire : 10 chiffres (032, 033, 034, 037 ou 038)"
                binding.editContact.requestFocus()
                return@setOnClickListener
            }

            // ── Décision OBLIGATOIRE ──
            // Sauf pour un élève arrivant (NOUVEAU) qui garde son statut actuel,
            // l'encadrant DOIT choisir Passant / Redoublant / Abandon / Transfert / Décédé.
            val libelleChoisi = binding.spinnerDecision.selectedItem.toString()
            // The placeholder "Votre choix" maps to null, which leads to the NOUVEAU or blocking
            // branches below.
            val statutAuto = statutDepuisLibelle(libelleChoisi)
            val newStatut: String
            // A real spinner choice always wins, even over NOUVEAU; NOUVEAU is kept only when the
            // placeholder is still selected.
            if (statutAuto != null) {
                newStatut = statutAuto
            } else if (statutInitial.startsWith("NOUVEAU")) {
                // Élève arrivant : on conserve "NOUVEAU" comme statut actuel
                newStatut = statutInitial
            } else {
                // Décision non prise → on bloque et on prévient l'encadrant
                // (bandeau rouge + spinner mis en évidence + fenêtre de choix ouverte)
                binding.textErreurDecision.visibility = View.VISIBLE
                binding.textErreurDecision.text = "⚠️ Choisis une décision (Passant, Redoublant, Abandon, Transfert ou Décédé) avant d'enregistrer."
                binding.spinnerDecision.requestFocus()
                binding.spinnerDecision.performClick()
                Toast.makeText(this, "Décision obligatoire", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Question REDOUBLANT : OUI/NON obligatoire, envoyée à l'API
            val examens5ApiVal: Boolean? = if (newStatut == "REDOUBLANT") {
                if (examens5 == null) {
                    binding.textErreurDecision.visibility = View.VISIBLE
                    binding.textErreurDecision.text = "⚠️ Réponds à la question sur les 5 épreuves de l'examen."
                    // Reopens the question and stops the save; answering it does not save by
                    // itself, so the button must be pressed again.
                    demanderExamens5(binding.spinnerDecision.selectedItemPosition)
                    return@setOnClickListener
                }
                examens5
            } else null
            binding.textErreurDecision.visibility = View.GONE

            val newNom = binding.editNom.text.toString()
            val newPrenom = binding.editPrenom.text.toString()
            val newNomMere = binding.editNomMere.text.toString()
            // The class is lowercased to match the picker values, and an empty field falls back to
            // the niveau received in the intent.
            val newNiveau = binding.editClasse.text.toString().trim().lowercase().ifEmpty { niveauInitial }

            val body = mutableMapOf<String, String>()
            body["contact_recepteur"] = contactClean
            body["nom"] = newNom
            body["prenom"] = newPrenom
            body["nom_mere"] = newNomMere
            body["niveau"] = newNiveau
            body["statut_eleve"] = newStatut
            // "true"/"false" (redoublant) ou vide (autres statuts)
            body["a_fait_5_examens"] = when (examens5ApiVal) { true -> "true"; false -> "false"; null -> "" }

            // Date de naissance — convertie jj/mm/aaaa → aaaa-mm-jj
            val dateVal = dateVersBase(binding.editDate.text.toString())
            // An empty date omits the key entirely; text not in jj/mm/aaaa form is sent unchanged,
            // as dateVersBase returns it.
            if (dateVal != null) body["date_naissance"] = dateVal

            // Préparer le résultat à renvoyer à la liste (reflet immédiat du nouveau statut)
            val resultIntent = Intent().apply {
                putExtra("instanceid", instanceid)
                putExtra("statut_eleve", newStatut)
                putExtra("nom", newNom)
                putExtra("prenom", newPrenom)
                putExtra("nom_mere", newNomMere)
                putExtra("niveau", newNiveau)
            }

            // PAS DE CONNEXION → on modifie l'élève dans la base locale (SQLite)
            // et la modification part au serveur quand la connexion revient.
            if (!isInternetAvailable()) {
                enregistrerOffline(instanceid, newNom, newPrenom, newNomMere, newNiveau, newStatut, examens5ApiVal, dateVal, contactClean, resultIntent,
                    "Modifié hors ligne")
                return@setOnClickListener
            }

            // Connexion dispo → mise à jour via l'API. Si elle réussit : mise à jour du cache local.
            // Si elle échoue (réseau instable, serveur en panne) : on enregistre quand même
            // localement et l'envoi se fait automatiquement plus tard.
            RetrofitClient.getInstance().updateEleve(instanceid, body)
                .enqueue(object : Callback<Donnees> {
                    override fun onResponse(call: Call<Donnees>, response: Response<Donnees>) {
                        if (response.isSuccessful) {
                            // The local cache is updated only after the server accepts the change,
                            // so the list and the server stay in agreement.
                            DatabaseHelper(this@DetailEleveActivity).updateEleveCache(instanceid, newNom, newPrenom, newNomMere, newNiveau, newStatut, examens5ApiVal, dateVal, contactClean)
                            Toast.makeText(this@DetailEleveActivity, "Modification enregistrée", Toast.LENGTH_SHORT).show()
                            setResult(RESULT_OK, resultIntent)
                            // finish is called only on success here; the 5xx and failure branches
                            // finish through enregistrerOffline, and the 4xx branch keeps the form
                            // open for correction.
                            finish()
                        } else if (response.code() >= 500) {
                            // Serveur en panne (502/503…) : on enregistre quand même la saisie
                            // et elle est renvoyée toute seule quand le serveur remarche.
                            enregistrerOffline(instanceid, newNom, newPrenom, newNomMere, newNiveau, newStatut, examens5ApiVal, dateVal, contactClean, resultIntent,
                                "Serveur indisponible — modification gardée, envoi automatique")
                        } else {
                            // Erreur côté client (4xx) — on prévient sans rien enregistrer
                            Toast.makeText(this@DetailEleveActivity,
                                "Erreur serveur (${response.code()}) — modification refusée",
                                Toast.LENGTH_LONG).show()
                        }
                    }
                    override fun onFailure(call: Call<Donnees>, t: Throwable) {
                        // Réseau cassé / coupé : même logique — on enregistre en local et on
                        // garde la fiche en attente.
                        enregistrerOffline(instanceid, newNom, newPrenom, newNomMere, newNiveau, newStatut, examens5ApiVal, dateVal, contactClean, resultIntent,
                            "Réseau instable — modifié hors ligne")
                    }
                })
        }
    }

    // Enregistre la modification en local et programme l'envoi au serveur dès que possible.
    private fun enregistrerOffline(
        instanceid: String,
        newNom: String, newPrenom: String, newNomMere: String, newNiveau: String,
        newStatut: String, examens5ApiVal: Boolean?, dateVal: String?, contactClean: String,
        resultIntent: Intent, message: String
    ) {
        // Shared by the no-network branch, the 5xx branch and onFailure, so all three store the
        // same values and end the screen the same way.
        val db = DatabaseHelper(this)
        db.updateEleveOffline(instanceid, newNom, newPrenom, newNomMere, newNiveau, newStatut, examens5ApiVal, dateVal, contactClean)
        // Only schedules the send; the local update on the line before is what keeps the edit if
        // the app closes.
        SyncScheduler.envoyerDesQuePossible(this)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK, resultIntent)
        // Ends the screen in every case, with RESULT_OK, so the caller treats a locally stored
        // edit like an accepted one.
        finish()
    }

    /** Crée un fichier temporaire et ouvre l'appareil photo. */
    private fun lancerCamera() {
        try {
            val dossier = File(cacheDir, "photos")
            if (!dossier.exists()) dossier.mkdirs()
            // A timestamped name gives each capture its own file, so a new shot never overwrites
            // one still being uploaded.
            val fichier = File(dossier, "capture_${System.currentTimeMillis()}.jpg")
            fichierPhotoTemp = fichier
            // The authority string must match a FileProvider declared by the app; getUriForFile
            // throws if the path is not configured, and the catch turns that into a toast.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", fichier)
            lanceurCamera.launch(uri)
        } catch (e: Exception) {
            Toast.makeText(this, "Appareil photo indisponible : ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Corrige l'orientation (EXIF) et redimensionne la photo → fichier JPEG léger.
     */
    private fun comprimerPhoto(source: File): File {
        // An unreadable EXIF block falls back to no rotation, and so do mirrored or transposed
        // orientations, which the when does not list.
        val rotation = try {
            when (ExifInterface(source.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) { 0f }

        // A bounds-only decode reads the width and height without loading pixels, so the sample
        // size can be chosen first.
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, opt)
        var echantillon = 1
        val maxCote = 1280
        val grand = maxOf(opt.outWidth, opt.outHeight)
        // The sample size doubles until the longer side fits 1280. For example 4000x3000 gives
        // 4000, then 2000, then 1000 at size 4, decoding to about 1000x750.
        while (grand / echantillon > maxCote) echantillon *= 2

        val opt2 = BitmapFactory.Options().apply { inSampleSize = echantillon }
        // If the full decode fails, the original capture is returned and uploaded uncompressed.
        var bmp = BitmapFactory.decodeFile(source.absolutePath, opt2) ?: return source

        if (rotation != 0f) {
            val matrice = Matrix().apply { postRotate(rotation) }
            val tournee = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrice, true)
            // createBitmap may return the same instance when no change is needed, so the source is
            // recycled only when a new bitmap was made.
            if (tournee != bmp) { bmp.recycle(); bmp = tournee }
        }

        // Written into the photos folder that lancerCamera created, with its own timestamped name.
        val sortie = File(cacheDir, "photos/upload_${System.currentTimeMillis()}.jpg")
        // Re-encodes at JPEG quality 85; use closes the stream even if compress throws.
        FileOutputStream(sortie).use { os -> bmp.compress(Bitmap.CompressFormat.JPEG, 85, os) }
        bmp.recycle()
        return sortie
    }

    /**
     * Envoie la nouvelle photo au serveur ; en cas de succès, le serveur renvoie
     * le nom du fichier enregistré, mis en cache et affiché.
     */
    private fun envoyerPhoto(brute: File) {
        Toast.makeText(this, "Envoi de la photo…", Toast.LENGTH_SHORT).show()
        // Disabling the button prevents overlapping uploads; both callbacks turn it back on
        // whatever the outcome.
        binding.btnReprendrePhoto.isEnabled = false

        // Compression runs synchronously before the request is queued, so the upload always sends
        // the reduced file when decoding works.
        val fichier = comprimerPhoto(brute)   // photo légère (rotation + redimensionnement)
        // The multipart field is named "photo", with a fixed file name and a JPEG media type.
        val part = MultipartBody.Part.createFormData(
            "photo", "photo.jpg",
            fichier.asRequestBody("image/jpeg".toMediaTypeOrNull())
        )

        RetrofitClient.getInstance().updatePhoto(eleveInstanceid, part)
            .enqueue(object : Callback<Map<String, String>> {
                override fun onResponse(call: Call<Map<String, String>>, response: Response<Map<String, String>>) {
                    binding.btnReprendrePhoto.isEnabled = true
                    // The new file name is read from the reply body under "photo_jeune_fille"; a
                    // missing body or key gives null.
                    val nom = response.body()?.get("photo_jeune_fille")
                    // Success needs both a 2xx code and a non-blank name; a 2xx reply without a
                    // name is reported like a server error, with its code.
                    if (response.isSuccessful && !nom.isNullOrBlank()) {
                        photoActuelle = nom
                        DatabaseHelper(this@DetailEleveActivity).updatePhotoCache(eleveInstanceid, nom)
                        val url = "${RetrofitClient.BASE_URL}/images/PHOTO_JEUNE_FILLE/$nom"
                        Glide.with(this@DetailEleveActivity).load(url).into(binding.imagePhoto)
                        Toast.makeText(this@DetailEleveActivity, "Photo remplacée ✓", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@DetailEleveActivity,
                            "Erreur serveur (${response.code()}) — photo non remplacée", Toast.LENGTH_LONG).show()
                    }
                }
                override fun onFailure(call: Call<Map<String, String>>, t: Throwable) {
                    // Pas de file d'attente photo : on prévient, l'encadrant réessaie plus tard
                    binding.btnReprendrePhoto.isEnabled = true
                    Toast.makeText(this@DetailEleveActivity,
                        "Réseau instable — photo non remplacée, réessaie", Toast.LENGTH_LONG).show()
                }
            })
    }

    /** Pose la question OUI / NON sur les 5 épreuves de l'examen (décision Redoublant). */
    private fun demanderExamens5(positionRedoublant: Int) {
        // Called from the spinner, the Examens line and the save check; it writes examens5 and, on
        // an answer, commits the Redoublant position as the one to return to.
        val dialog = AlertDialog.Builder(this)
            .setTitle("L'élève a-t-il passé les 5 épreuves de l'examen ?")
            .setPositiveButton("OUI") { _, _ ->
                examens5 = true
                // Recording Redoublant as the previous position only after an answer means a later
                // cancel of a re-edit keeps Redoublant selected.
                positionPrecedente = positionRedoublant
                majLigneExamens()
                binding.textErreurDecision.visibility = View.GONE
            }
            .setNegativeButton("NON") { _, _ ->
                examens5 = false
                positionPrecedente = positionRedoublant
                majLigneExamens()
                binding.textErreurDecision.visibility = View.GONE
            }
            // Fermeture sans réponse : retour à la décision précédente
            .setOnCancelListener {
                // Skipped when an answer already exists, as in a re-edit from the Examens line;
                // the earlier answer and the decision stay in place.
                if (examens5 == null) {
                    // Resélectionner la position actuelle ne déclenche aucun événement : rien à ignorer alors.
                    ignorerProchainEvenement = binding.spinnerDecision.selectedItemPosition != positionPrecedente
                    binding.spinnerDecision.setSelection(positionPrecedente)
                    majLigneExamens()
                    Toast.makeText(this, "Réponse obligatoire — décision annulée", Toast.LENGTH_SHORT).show()
                }
            }
            .create()
        // Touching outside does not close the dialog; only back cancels it and triggers the revert
        // above.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /** Met à jour la petite ligne teintée du champ "Examens" : visible et teintée
     *  UNIQUEMENT pour un Redoublant ; "à renseigner" tant que la réponse OUI/NON
     *  n'est pas donnée (l'encadrant peut la re-modifier en cliquant dessus). */
    private fun majLigneExamens() {
        // selectedItem is read with a null-safe call, so an empty selection simply hides the line.
        val estRedoublant = binding.spinnerDecision.selectedItem?.toString() == "Redoublant"
        if (!estRedoublant) {
            binding.textExamens5.visibility = View.GONE
            return
        }
        binding.textExamens5.visibility = View.VISIBLE
        when (examens5) {
            true -> {
                binding.textExamens5.text = "5 épreuves de l'examen : OUI  ✎"
                binding.textExamens5.setTextColor(Color.parseColor("#0B5A34"))   // vert foncé
            }
            false -> {
                binding.textExamens5.text = "5 épreuves de l'examen : NON  ✎"
                binding.textExamens5.setTextColor(Color.parseColor("#7A5B00"))   // ocre foncé
            }
            null -> {
                binding.textExamens5.text = "5 épreuves de l'examen : à renseigner  ✎"
                binding.textExamens5.setTextColor(Color.parseColor("#D50000"))
            }
        }
    }

    /**
     * Code couleur des champs nom / prénom / nom de la mère selon la décision :
     *  Décédé (noir) · Transfert (orange) · Redoublant (rouge) ·
     *  Abandon (gris) · Passant (vert clair).
     */
    private fun colorerChamps(libelle: String) {
        // Any label not listed, including the placeholder, resets the fields to black.
        val couleur = when (libelle) {
            "Passant" -> Color.parseColor("#00E676")
            "Redoublant" -> Color.parseColor("#FF1744")
            "Abandon" -> Color.GRAY
            "Transfert" -> Color.parseColor("#FF6D00")
            "Décédé" -> Color.parseColor("#212121")
            else -> Color.BLACK
        }
        binding.editNom.setTextColor(couleur)
        binding.editPrenom.setTextColor(couleur)
        binding.editNomMere.setTextColor(couleur)
    }

    /** Convertit une date base ("aaaa-mm-jj…") en "jj/mm/aaaa" pour l'affichage. */
    private fun dateVersAffichage(brut: String?): String {
        // Accepte "aaaa-mm-jj" suivi de n'importe quoi (suffixe éventuel type "T06:33:22.915Z")
        val raw = brut?.trim().orEmpty()
        // Input that does not start with a date is returned trimmed but unchanged, and null
        // becomes an empty string.
        val match = Regex("^(\\d{4})-(\\d{2})-(\\d{2})").find(raw) ?: return raw
        val (aaaa, mm, jj) = match.destructured
        return "$jj/$mm/$aaaa"
    }

    /** "jj/mm/aaaa" → "aaaa-mm-jj". null si vide ; autre format renvoyé tel quel. */
    private fun dateVersBase(affiche: String?): String? {
        val raw = affiche?.trim().orEmpty()
        if (raw.isEmpty()) return null
        // For example "07/04/2010" gives "2010-04-07", while "7/4/2010" does not match and is
        // returned unchanged.
        val match = Regex("^(\\d{2})/(\\d{2})/(\\d{4})$").find(raw) ?: return raw
        val (jj, mm, aaaa) = match.destructured
        return "$aaaa-$mm-$jj"
    }

    /** Normalise le contact :
     *  - on ne garde que les chiffres ;
     *  - un numéro à 9 chiffres commençant par 3 (ex 323456789) reçoit le 0
     *    devant (→ 0323456789). */
    private fun normaliserContact(brut: String?): String {
        // Every non-digit is dropped, so "32-345-6789" becomes "323456789" and then "0323456789".
        // A 10-digit number is kept as it is, and other lengths are returned digits-only, which
        // the save check then rejects.
        var s = (brut ?: "").filter { it.isDigit() }
        if (s.length == 9 && s.startsWith("3")) s = "0$s"
        return s
    }
}
