/*
 * Runs the main screen. The user types an establishment code, and the code locks the device to
 * that establishment through the server. Establishment details come from the network, or from
 * DatabaseHelper when offline. Every class is preloaded into the local database, and each class
 * tab is then shown from that database with statistics and a name search. Typing a valid code or
 * restoring a locked one goes through the same editCode TextWatcher. listeClasse,
 * classeSelectionnee and appareilVerrouille are shared between the tab loader, the search filter
 * and the two activity-result launchers.
 */
package com.example.eager26

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.eager26.databinding.ActivityMainBinding
import com.example.eager26.model.AppareilAssociation
import com.example.eager26.model.Donnees
import com.example.eager26.model.PromotionPreview
import com.example.eager26.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.content.Intent

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or callback can touch it; reading it earlier
     * throws.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Created in onCreate right before syncNow; every offline lookup, count and class list below
     * reads from it.
     */
    lateinit var dbHelper: DatabaseHelper

    /**
     * Tab key such as "t6", or null while no tab is shown; preloadAllClasses compares each
     * finished class against it to decide whether to redraw.
     */
    private var classeSelectionnee: String? = null
    /**
     * Complete unfiltered list of the shown class; filtrerListe filters from it and editLauncher
     * patches it, so it must stay the full class, not the search result.
     */
    private var listeClasse: MutableList<Donnees> = mutableListOf()
    /**
     * Set only by afficherEtablissement and cleared when the code gets too short; passed to
     * DashboardActivity as "etab".
     */
    private var etabNom: String = ""
    /**
     * Expanded state of the establishment details block; afficherEtablissement collapses it again
     * on every new lookup.
     */
    private var etabDeplie: Boolean = false

    // ==================== VERROUILLAGE APPAREIL ====================
    private val deviceId: String by lazy {
        // Evaluated once, on first use, and reused for both the lookup and the association calls;
        // a null from the system falls back to the fixed string.
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "inconnu"
    }
    /**
     * Private preferences file that holds only the cached locked code read by codeMemorise.
     */
    private val prefs by lazy { getSharedPreferences("eager_prefs", Context.MODE_PRIVATE) }
    /**
     * Held in memory only, so it starts false for each new activity instance; verifierAppareil
     * restores it from the server or the cache at startup.
     */
    private var appareilVerrouille = false

    // === LAUNCHERS ===
    private val dashboardLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK &&
            result.data?.getBooleanExtra("promotionDone", false) == true
        ) {
            // A field that is not numeric aborts the refresh entirely, leaving the current list on
            // screen.
            val code = binding.editCode.text.toString().toLongOrNull()
                ?: return@registerForActivityResult
            // After a promotion the class membership on the server has changed, so every class is
            // fetched again into the local database.
            preloadAllClasses(code)
            chargerTotalEtablissement(code)
            // Réinitialiser l'affichage de la classe
            classeSelectionnee = null
            // Emptied so that filtering or an edit result cannot act on the pre-promotion list.
            listeClasse = mutableListOf()
            binding.statsPanel.visibility = View.GONE
            binding.listHeader.visibility = View.GONE
            // Passing null paints every tab as inactive.
            stylerOnglets(null)
            recyclerVide()
        }
    }
    private val editLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // Only instanceid is required below; every other returned field may be null.
            val instanceid = result.data?.getStringExtra("instanceid")
            // Normalised the same way statutMajuscule does, so a returned " passant " counts under
            // PASSANT in the stats.
            val statutEleve = result.data
                ?.getStringExtra("statut_eleve")
                ?.uppercase()
                ?.trim()
            val nom = result.data?.getStringExtra("nom")
            val prenom = result.data?.getStringExtra("prenom")
            val nomMere = result.data?.getStringExtra("nom_mere")
            val niveauRetour = result.data?.getStringExtra("niveau")

            // The safe cast yields null when no adapter has been set yet, and the whole update is
            // then skipped.
            val adapter = binding.recyclerEleves.adapter as? EleveAdapter

            if (adapter != null && instanceid != null) {
                // Si le niveau retourné diffère de la classe affichée → recharger proprement
                val classeAffichee = classeSelectionnee
                // Example: the open tab is "t6" and the edit returns niveau "t7". The class is
                // then rebuilt from the local database instead of patching a row in place.
                if (!niveauRetour.isNullOrBlank() && classeAffichee != null && niveauRetour != classeAffichee) {
                    chargerClasse(classeAffichee)
                    return@registerForActivityResult
                }

                // Both the adapter and listeClasse are updated. After a search the adapter holds a
                // filtered copy made in filtrerListe rather than listeClasse itself.
                adapter.updateEleve(instanceid, nom, prenom, nomMere, statutEleve)

                // -1 when the student is not in the class list; the stats are still recomputed.
                val index = listeClasse.indexOfFirst { it.instanceid == instanceid }
                if (index != -1) {
                    // Names are copied even when the result carried null, while the status is
                    // replaced only by a non-blank value.
                    listeClasse[index].nom = nom
                    listeClasse[index].prenom = prenom
                    listeClasse[index].nom_mere = nomMere
                    if (!statutEleve.isNullOrBlank()) listeClasse[index].statut_eleve = statutEleve
                }
                // Recomputed from the full class, so the counters ignore any active search filter.
                afficherStatsClasse(listeClasse)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Colour string is parsed at runtime; an invalid string would throw
        // IllegalArgumentException.
        window.statusBarColor = Color.parseColor("#1976D2")

        // Décale le header sous la status bar : padding d'origine + hauteur de la barre.
        val basePaddingTop = binding.headerBar.paddingTop
        // basePaddingTop is captured once outside the listener, so repeated inset dispatches add
        // the status-bar height to the original padding instead of stacking it.
        ViewCompat.setOnApplyWindowInsetsListener(binding.headerBar) { v, insets ->
            val status = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // Example: base padding 16 px and a 24 px status bar give a top padding of 40 px.
            v.updatePadding(top = basePaddingTop + status.top)
            // Returned unconsumed so other views still receive the insets.
            insets
        }
        // Forces a first inset pass so the header is offset before any later layout change.
        ViewCompat.requestApplyInsets(binding.headerBar)

        // Must precede syncNow and every listener below, since they all reach the database.
        dbHelper = DatabaseHelper(this)
        // Queues a one-off sync, then the periodic one; the one-off request is dropped if a
        // "sync_work" is already pending.
        syncNow()
        SyncScheduler.demarrerSyncPeriodique(this)
        binding.recyclerEleves.layoutManager = LinearLayoutManager(this)

        binding.btnDashboard.setOnClickListener {
            val code = binding.editCode.text.toString().toLongOrNull()
            // Needs both a numeric value and at least nine characters, the same length the code
            // watcher requires before loading anything.
            if (code == null || binding.editCode.text.toString().length < 9) {
                Toast.makeText(this, "Saisis d'abord un code établissement", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(this, DashboardActivity::class.java).apply {
                putExtra("code", code)
                putExtra("etab", etabNom)
            }
            // Launched for a result so that a returned "promotionDone" flag triggers the reload in
            // dashboardLauncher.
            dashboardLauncher.launch(intent)
        }

        binding.etabHeaderRow.setOnClickListener {
            // Toggles only the view state; afficherEtablissement resets it to collapsed.
            etabDeplie = !etabDeplie
            binding.etabDetails.visibility = if (etabDeplie) View.VISIBLE else View.GONE
            binding.textChevron.text = if (etabDeplie) "▲" else "▼"
        }

        // Each tab loads its class from the local database only; chargerClasse makes no network
        // call.
        binding.tabT6.setOnClickListener { chargerClasse("t6") }
        binding.tabT7.setOnClickListener { chargerClasse("t7") }
        binding.tabT8.setOnClickListener { chargerClasse("t8") }
        binding.tabT9.setOnClickListener { chargerClasse("t9") }

        binding.editRecherche.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every keystroke, and also when chargerClasse clears the field.
            override fun afterTextChanged(s: Editable?) { filtrerListe(s.toString()) }
        })

        binding.editCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Also fires on programmatic setText, which is how a code restored by verifierAppareil
            // or the refusal dialog gets loaded.
            override fun afterTextChanged(s: Editable?) {
                val code = s.toString()

                // Below nine characters every establishment card is hidden and etabNom is cleared,
                // so the dashboard cannot open with a stale name.
                if (code.length < 9) {
                    binding.cardInfo.visibility = View.GONE
                    binding.cardClasses.visibility = View.GONE
                    binding.listHeader.visibility = View.GONE
                    binding.textCheck.visibility = View.GONE
                    binding.textEtab.text = ""
                    etabNom = ""
                    return
                }

                // Nine or more characters that are not a number return here without hiding the
                // cards, leaving whatever was shown before.
                val codeLong = code.toLongOrNull() ?: return

                // Offline, only data already stored by insertEtablissement can be shown; with
                // nothing cached the screen stays unchanged.
                if (!isInternetAvailable()) {
                    val info = dbHelper.getEtablissement(codeLong)
                    if (info != null) {
                        afficherEtablissement(info.dren, info.cisco, info.zap, info.etablissement)
                        // Total and tab counts come from local rows, which may be older than the
                        // server.
                        binding.textTotalEtab.text = "👥 ${dbHelper.countEleves(codeLong)} élèves"
                        majEffectifsOnglets(codeLong)
                    }
                    return
                }

                // One lookup per edit that reaches nine valid characters; responses arrive
                // asynchronously and update the UI in arrival order.
                RetrofitClient.getInstance().getInfo(codeLong)
                    .enqueue(object : Callback<Donnees> {
                        override fun onResponse(call: Call<Donnees>, response: Response<Donnees>) {
                            // A non-2xx reply or an empty body changes nothing on screen, while a
                            // transport error goes to onFailure.
                            if (response.isSuccessful) {
                                response.body()?.let {
                                    afficherEtablissement(it.dren, it.cisco, it.zap, it.etablissement)
                                    // The establishment is cached first so a later offline lookup
                                    // of the same code succeeds.
                                    dbHelper.insertEtablissement(it)
                                    preloadAllClasses(codeLong)
                                    chargerTotalEtablissement(codeLong)
                                    majEffectifsOnglets(codeLong)
                                    // Proposer la confirmation de l'établissement,
                                    // UNE SEULE FOIS : une fois l'appareil verrouillé
                                    // (confirmé), ne plus proposer le dialogue à chaque
                                    // changement du code, même s'il redevient valide.
                                    proposerVerrouillage(code, it.etablissement ?: "Établissement $code")
                                }
                            }
                        }
                        // The error text is put where the establishment name normally goes, and
                        // the card is shown so the user sees it.
                        override fun onFailure(call: Call<Donnees>, t: Throwable) {
                            binding.textEtab.text = "Erreur connexion"
                            binding.cardInfo.visibility = View.VISIBLE
                        }
                    })
            }
        })

        // Vérifier d'abord si cet appareil est déjà associé à un établissement
        // (source serveur).
        verifierAppareil()
    }

    // ==================== VERROUILLAGE APPAREIL ====================
    // Un appareil n'est associé qu'à un seul établissement. Cette liaison est
    // enregistrée côté serveur contre l'identifiant Android de l'appareil
    // (ANDROID_ID) ; le code est aussi gardé en cache local.
    private fun memoriserLocalement(code: String) {
        // Cache local du code associé.
        prefs.edit().putString("code_etab_verrouille", code).apply()
    }

    /**
     * Null when no association has ever been confirmed on this device; verifierAppareil uses that
     * null to tell first setup from offline reuse.
     */
    private fun codeMemorise(): String? =
        prefs.getString("code_etab_verrouille", null)

    /**
     * Only disables the field and sets the flag; persisting the code is left to
     * memoriserLocalement, which callers run first when needed.
     */
    private fun appliquerVerrou() {
        // Once true, proposerVerrouillage returns at once for the rest of this activity's life.
        appareilVerrouille = true
        binding.editCode.apply {
            isEnabled = false
            isFocusable = false
            isCursorVisible = false
        }
        binding.textLock.visibility = View.VISIBLE
    }

    /**
     * Disables input without setting appareilVerrouille; the non-cancellable dialog only informs,
     * and the screen stays inert until a restart.
     */
    private fun bloquerSaisie(message: String) {
        binding.editCode.apply {
            isEnabled = false
            isFocusable = false
            hint = "—"
        }
        AlertDialog.Builder(this)
            .setTitle("Configuration impossible")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .setCancelable(false)
            .show()
    }

    /**
     * Interroge le serveur pour savoir si cet appareil est déjà associé à un
     * établissement.
     */
    private fun verifierAppareil() {
        // Offline at startup: a cached code is restored and locked, otherwise input is blocked
        // entirely.
        if (!isInternetAvailable()) {
            // Mode dégradé hors-ligne : on accorde confiance au cache local,
            // rempli après une réponse serveur. Si aucun historique n'existe,
            // la première configuration nécessite une connexion.
            codeMemorise()?.let { memorise ->
                binding.editCode.setText(memorise)
                // setText has already fired the code watcher, which, offline, shows the cached
                // establishment data.
                appliquerVerrou()
            } ?: bloquerSaisie(
                "Une connexion internet est nécessaire pour la première configuration " +
                "de cet appareil.\n\nConnecte-toi puis relance l'application."
            )
            // Prevents the server query below from being sent while offline.
            return
        }

        // Keyed by deviceId; the reply says whether this device already has an establishment.
        RetrofitClient.getInstance().getAppareil(deviceId)
            .enqueue(object : Callback<AppareilAssociation> {
                override fun onResponse(
                    call: Call<AppareilAssociation>,
                    response: Response<AppareilAssociation>
                ) {
                    // On a non-2xx reply body() is null, so the field stays editable; the local
                    // cache is only consulted in onFailure.
                    val assoc = response.body()
                    if (assoc != null && assoc.associe && assoc.code != null) {
                        // The server code is turned into text because it feeds the same text field
                        // the user types in.
                        val codeServeur = assoc.code.toString()
                        // Cached before setText, so the cache holds the server's value even if a
                        // later call fails.
                        memoriserLocalement(codeServeur)
                        // Setting the text triggers the online lookup in the code watcher.
                        // appliquerVerrou runs synchronously right after, so the flag is already
                        // true when that lookup answers and no confirmation dialog appears.
                        binding.editCode.setText(codeServeur)
                        // Locks the field after the server confirmed an existing association.
                        appliquerVerrou()
                    }
                    // Sinon : appareil jamais associé → l'utilisateur doit
                    // renseigner le code, qui sera verrouillé juste après.
                }

                // On a transport failure with no cached code, nothing happens and the user may
                // enter a code; the offline startup branch blocks input instead.
                override fun onFailure(call: Call<AppareilAssociation>, t: Throwable) {
                    // Échec réseau : on se replie sur le cache local.
                    codeMemorise()?.let { memorise ->
                        binding.editCode.setText(memorise)
                        appliquerVerrou()
                    }
                }
            })
    }

    // Ne propose rien si l'appareil est déjà verrouillé, ni sur un écran fermé entre-temps.
    fun proposerVerrouillage(code: String, nomEtab: String) {
        // appareilVerrouille is the only thing stopping the dialog from reappearing after each
        // successful lookup.
        if (appareilVerrouille || isFinishing || isDestroyed) return

        // Not cancellable, so the user must choose; "Corriger" only dismisses, and the dialog
        // returns on the next successful lookup.
        AlertDialog.Builder(this)
            .setTitle("Confirmer l'établissement")
            .setMessage(
                "Cet appareil sera associé DÉFINITIVEMENT à :\n\n$nomEtab\n" +
                "(code $code)\n\n" +
                "Le code ne pourra plus être modifié, même après réinstallation " +
                "de l'application.\nVérifie bien qu'il s'agit de ton établissement."
            )
            .setPositiveButton("CONFIRMER") { _, _ -> associerAuServeur(code) }
            .setNegativeButton("Corriger", null)
            .setCancelable(false)
            .show()
    }

    /**
     * Enregistre l'association établissement ↔ appareil côté serveur.
     */
    private fun associerAuServeur(code: String) {
        // A non-numeric code returns silently with no message.
        val codeLong = code.toLongOrNull() ?: return
        // The association is requested for this device's deviceId and the numeric code.
        RetrofitClient.getInstance().associerAppareil(deviceId, codeLong)
            .enqueue(object : Callback<AppareilAssociation> {
                override fun onResponse(
                    call: Call<AppareilAssociation>,
                    response: Response<AppareilAssociation>
                ) {
                    val body = response.body()
                    // Requires both an HTTP success and ok == true; a 2xx body with ok false goes
                    // to the refusal branch.
                    if (response.isSuccessful && body?.ok == true) {
                        // Lock and cache only after the server accepted the association.
                        memoriserLocalement(code)
                        appliquerVerrou()
                        // Confirms the association to the user once the lock is applied.
                        Toast.makeText(this@MainActivity, "Établissement enregistré", Toast.LENGTH_SHORT).show()
                    } else if (!isFinishing && !isDestroyed) {
                        // Refus : le message serveur explique pourquoi et, si le
                        // serveur renvoie un code, on le verrouille sur l'écran
                        // (s'il est encore ouvert).
                        AlertDialog.Builder(this@MainActivity)
                            .setTitle("Association refusée")
                            .setMessage(
                                (body?.erreur ?: "Erreur serveur") +
                                (body?.etablissement?.let { "\n\nCet appareil appartient à :\n$it" } ?: "") +
                                "\n\nContacte la DSI si l'appareil doit changer d'établissement."
                            )
                            .setPositiveButton("OK") { _, _ ->
                                body?.code?.let {
                                    // On a refusal the server may return the code the device is
                                    // already tied to; it replaces the typed one, and setText
                                    // reloads that establishment through the watcher.
                                    memoriserLocalement(it.toString())
                                    binding.editCode.setText(it.toString())
                                    appliquerVerrou()
                                }
                            }
                            .setCancelable(false)
                            .show()
                    }
                }

                // Only a toast is shown, and the field stays editable for another attempt.
                override fun onFailure(call: Call<AppareilAssociation>, t: Throwable) {
                    // Ne PAS verrouiller localement ici : sans confirmation
                    // serveur, l'association n'est pas (encore) enregistrée.
                    Toast.makeText(this@MainActivity, "Erreur connexion : association impossible", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * False when there is no active network or no capabilities for it.
     */
    private fun isInternetAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val cap = cm.getNetworkCapabilities(network) ?: return false
        // The INTERNET capability only says the network is meant to reach the internet, not that
        // it was validated, so requests can still fail while this returns true.
        return cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Unique work named "sync_work" with policy KEEP: if that work is already queued or running,
     * this request is discarded.
     */
    private fun syncNow() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED).build()
        // The CONNECTED constraint delays the worker until a network is up rather than failing
        // offline.
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(constraints).build()
        WorkManager.getInstance(this).enqueueUniqueWork(
            "sync_work", ExistingWorkPolicy.KEEP, request
        )
    }

    /**
     * Sends one request per entry of classes_array except the placeholder entry. Results arrive
     * independently, and each one is written to the database as it lands.
     */
    fun preloadAllClasses(code: Long) {
        val classes = resources.getStringArray(R.array.classes_array)
        classes.forEach { classe ->
            if (classe != "Choisir classe") {
                RetrofitClient.getInstance().getByClasse(code, classe)
                    .enqueue(object : Callback<List<Donnees>> {
                        override fun onResponse(call: Call<List<Donnees>>, response: Response<List<Donnees>>) {
                            if (response.isSuccessful) {
                                // A null or empty list skips the insert, but the tab counts are
                                // still refreshed below.
                                val eleves = response.body()
                                if (!eleves.isNullOrEmpty()) {
                                    dbHelper.insertEleves(eleves)
                                    // Each photo name is warmed into Glide's disk cache with
                                    // DiskCacheStrategy.ALL so the detail screen can show it
                                    // offline later.
                                    eleves.forEach { e ->
                                        e.photo_jeune_fille?.let { nom ->
                                            Glide.with(this@MainActivity)
                                                .load("${RetrofitClient.BASE_URL}/images/PHOTO_JEUNE_FILLE/$nom")
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .preload()
                                        }
                                    }
                                }
                                // Counts are read back from the database, so they reflect
                                // whichever classes have finished so far.
                                majEffectifsOnglets(code)
                                // Redraws only when this class is the visible tab; chargerClasse
                                // also clears any search text.
                                if (classe == classeSelectionnee) chargerClasse(classe)
                            }
                        }
                        override fun onFailure(call: Call<List<Donnees>>, t: Throwable) {
                            // A failed class is only logged; its tab keeps the counts from
                            // whatever is already stored.
                            Log.d("PRELOAD", "Erreur classe $classe")
                        }
                    })
            }
        }
    }

    /**
     * Every argument may be null; the chips then show "?" and the name becomes empty.
     */
    fun afficherEtablissement(dren: String?, cisco: String?, zap: String?, etab: String?) {
        etabNom = etab ?: ""

        binding.textEtab.text = etab ?: ""
        binding.chipDren.text = "DREN ${dren ?: "?"}"
        binding.chipCisco.text = "CISCO ${cisco ?: "?"}"
        binding.chipZap.text = "ZAP ${zap ?: "?"}"
        binding.textCheck.visibility = View.VISIBLE
        binding.cardInfo.visibility = View.VISIBLE
        binding.cardClasses.visibility = View.VISIBLE
        // Each new establishment starts with its details collapsed.
        etabDeplie = false
        binding.etabDetails.visibility = View.GONE
        binding.textChevron.text = "▼"
    }

    /**
     * Four synchronous database counts; the tab keys are the same strings used by the tab
     * listeners.
     */
    fun majEffectifsOnglets(code: Long) {
        binding.tabT6Count.text = "${dbHelper.countElevesClasse(code, "t6")} élèves"
        binding.tabT7Count.text = "${dbHelper.countElevesClasse(code, "t7")} élèves"
        binding.tabT8Count.text = "${dbHelper.countElevesClasse(code, "t8")} élèves"
        binding.tabT9Count.text = "${dbHelper.countElevesClasse(code, "t9")} élèves"
    }

    /**
     * Exactly one tab gets the active colours when classeActive matches its key; null or an
     * unknown key leaves all four inactive.
     */
    private fun stylerOnglets(classeActive: String?) {
        val blue = "#1976D2".toColorInt()
        val white = Color.WHITE
        val title = "#185FA5".toColorInt()
        val activeSub = "#B5D4F4".toColorInt()
        val inactiveSub = "#90A4AE".toColorInt()

        // Pairs each tab's three views with its key so one loop handles all tabs.
        listOf(
            Triple(binding.tabT6, binding.tabT6Title, binding.tabT6Count) to "t6",
            Triple(binding.tabT7, binding.tabT7Title, binding.tabT7Count) to "t7",
            Triple(binding.tabT8, binding.tabT8Title, binding.tabT8Count) to "t8",
            Triple(binding.tabT9, binding.tabT9Title, binding.tabT9Count) to "t9"
        ).forEach { (views, classe) ->
            val (tab, titre, sub) = views
            if (classe == classeActive) {
                tab.setBackgroundColor(blue)
                titre.setTextColor(white)
                sub.setTextColor(activeSub)
            } else {
                tab.setBackgroundColor(white)
                titre.setTextColor(title)
                sub.setTextColor(inactiveSub)
            }
        }
    }

    /**
     * Reads only the local database, so a class not yet preloaded shows zero students until its
     * preload response calls back here.
     */
    private fun chargerClasse(classe: String) {
        val code = binding.editCode.text.toString().toLongOrNull() ?: run {
            Toast.makeText(this, "Saisis d'abord un code établissement", Toast.LENGTH_SHORT).show()
            return
        }

        // Recorded before loading so preloadAllClasses and editLauncher know which class is
        // visible.
        classeSelectionnee = classe
        stylerOnglets(classe)

        val eleves = dbHelper.getEleves(code, classe)
        // Copied into a mutable list that editLauncher patches in place.
        listeClasse = eleves.toMutableList()

        // Statistics come from the freshly loaded list before any filtering.
        afficherStatsClasse(eleves)

        binding.statsPanel.visibility = View.VISIBLE
        binding.listHeader.visibility = View.VISIBLE
        binding.textListeTitre.text = "LISTE DÉTAILLÉE DES ÉLÈVES DE ${classe.uppercase()}"
        binding.textListeCount.text = "${eleves.size} élèves"
        // Clearing the search fires filtrerListe, which sets a temporary adapter. The adapter set
        // next replaces it, so the order must stay this way.
        if (binding.editRecherche.text.isNotEmpty()) binding.editRecherche.setText("")

        // The adapter is given listeClasse itself, so whether edits to one show in the other
        // depends on EleveAdapter.
        binding.recyclerEleves.adapter = EleveAdapter(listeClasse) { eleve -> openDetail(eleve) }
        // Replays the layout animation on each class change.
        binding.recyclerEleves.scheduleLayoutAnimation()

        // Refreshes every tab count from the database, not only the selected one.
        majEffectifsOnglets(code)
    }

    // === Statistiques de la classe ===

    private fun statutMajuscule(e: Donnees): String =
        e.statut_eleve?.trim()?.uppercase() ?: ""

    /**
     * Null becomes an empty string, which matches no prefix and counts as neither sex.
     */
    private fun sexeMajuscule(e: Donnees): String =
        e.sexe?.trim()?.uppercase() ?: ""

    /**
     * Counts use prefix matching on trimmed upper-case values. Students matching no prefix are
     * left out, so girls plus boys can be less than total.
     */
    private fun afficherStatsClasse(list: List<Donnees>) {
        val total = list.size

        // Example: sexe " f " becomes "F" and counts as a girl.
        val filles = list.count { sexeMajuscule(it).startsWith("F") }
        // Both "M" and "G" prefixes count as boys.
        val garcons = list.count {
            val s = sexeMajuscule(it)
            s.startsWith("M") || s.startsWith("G")
        }

        val passants = list.count { statutMajuscule(it).startsWith("PASSANT") }
        val redoublants = list.count { statutMajuscule(it).startsWith("REDOUBLANT") }
        val abandons = list.count { statutMajuscule(it).startsWith("ABANDON") }
        // The prefix "TRANSFER" matches both "TRANSFERT" and "TRANSFERE".
        val transferts = list.count { statutMajuscule(it).startsWith("TRANSFER") }
        val nouveaux = list.count { statutMajuscule(it).startsWith("NOUVEAU") }
        val decedes = list.count { statutMajuscule(it).startsWith("DECEDE") }

        // Integer division truncates: 7 girls out of 30 gives 700 / 30 = 23%. The guard avoids
        // dividing by zero for an empty class.
        val pctFilles = if (total > 0) filles * 100 / total else 0

        binding.textFillesNum.text = filles.toString()
        binding.textFillesPct.text = "$pctFilles%"
        binding.textGarconsNum.text = garcons.toString()
        binding.pillPassantsText.text = "Passants $passants"
        binding.pillRedoublantsText.text = "Redoublants $redoublants"
        binding.pillAbandonsText.text = "Abandons $abandons"
        binding.pillTransfertsText.text = "Transferts $transferts"
        binding.pillNouveauxText.text = "Nouveaux $nouveaux"
        binding.pillDecedesText.text = "Décédés $decedes"

        // A status pill with a zero count is hidden rather than shown as 0.
        binding.pillPassants.visibility = if (passants > 0) View.VISIBLE else View.GONE
        binding.pillRedoublants.visibility = if (redoublants > 0) View.VISIBLE else View.GONE
        binding.pillAbandons.visibility = if (abandons > 0) View.VISIBLE else View.GONE
        binding.pillTransferts.visibility = if (transferts > 0) View.VISIBLE else View.GONE
        binding.pillNouveaux.visibility = if (nouveaux > 0) View.VISIBLE else View.GONE
        binding.pillDecedes.visibility = if (decedes > 0) View.VISIBLE else View.GONE
    }

    /**
     * Case-insensitive substring match on nom, prenom or nom_mere; null fields count as empty
     * strings.
     */
    private fun filtrerListe(texte: String) {
        val texteTrim = texte.trim()
        // A blank query after trimming shows the whole class.
        val filtre = if (texteTrim.isEmpty()) listeClasse
        else listeClasse.filter {
            (it.nom ?: "").contains(texteTrim, ignoreCase = true) ||
                    (it.prenom ?: "").contains(texteTrim, ignoreCase = true) ||
                    (it.nom_mere ?: "").contains(texteTrim, ignoreCase = true)
        }

        // A new adapter over a copy is built on every keystroke, so edits applied to listeClasse
        // only appear after the next filter or reload.
        binding.recyclerEleves.adapter = EleveAdapter(filtre.toMutableList()) { eleve -> openDetail(eleve) }
        // The count label is only touched while a class is shown. Example: 3 of 28 matching
        // students gives "3 / 28 élèves".
        if (binding.listHeader.visibility == View.VISIBLE) {
            binding.textListeCount.text = if (texteTrim.isEmpty()) "${listeClasse.size} élèves"
            else "${filtre.size} / ${listeClasse.size} élèves"
        }
    }

    /**
     * Prefers the server's total and falls back to the local count.
     */
    fun chargerTotalEtablissement(code: Long) {
        RetrofitClient.getInstance().getPromotionPreview(code)
            .enqueue(object : Callback<PromotionPreview> {
                override fun onResponse(call: Call<PromotionPreview>, response: Response<PromotionPreview>) {
                    // A missing body, as on a non-2xx reply, or a null total falls back to the
                    // rows stored locally.
                    val total = response.body()?.total ?: dbHelper.countEleves(code)
                    binding.textTotalEtab.text = "👥 $total élèves"
                }
                override fun onFailure(call: Call<PromotionPreview>, t: Throwable) {
                    // On a network failure the total comes from the local database.
                    binding.textTotalEtab.text = "👥 ${dbHelper.countEleves(code)} élèves"
                }
            })
    }

    private fun recyclerVide() {
        // Gives the list an empty adapter, used after a promotion to clear the stale class.
        binding.recyclerEleves.adapter = EleveAdapter(mutableListOf()) { eleve -> openDetail(eleve) }
    }

    /**
     * The keys instanceid, nom, prenom, nom_mere and niveau are the ones editLauncher reads back
     * from the result.
     */
    private fun openDetail(eleve: Donnees) {
        val intent = Intent(this, DetailEleveActivity::class.java).apply {
            putExtra("instanceid", eleve.instanceid)
            putExtra("nom", eleve.nom)
            putExtra("prenom", eleve.prenom)
            putExtra("nom_mere", eleve.nom_mere)
            putExtra("niveau", eleve.niveau)
            putExtra("date_naissance", eleve.date_naissance)
            putExtra("photo", eleve.photo_jeune_fille)
            putExtra("contact", eleve.contact_recepteur)
        }
        // Launched for a result so that the edited fields come back through editLauncher.
        editLauncher.launch(intent)
    }
}
