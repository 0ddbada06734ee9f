/*
 * Shows a school's end-of-year dashboard and drives the yearly promotion ("synchronisation") and
 * the PDF exports. Each load counts unsent local changes, then picks a data source: the local
 * database when offline or when changes are pending, otherwise the server dashboard endpoint,
 * falling back to the local database on any server error. The resulting etat, together with the
 * stats, sets the subtitle tag, the alert banner and whether the sync and PDF buttons are enabled.
 * Syncing is a two-step server exchange, a preview that can refuse or ask for confirmation and
 * then the promotion call, and a success is passed back to the caller as the activity result when
 * the screen closes. Exports enqueue two PDF downloads with the system DownloadManager, after a
 * storage-permission round-trip on older Android versions.
 */
package com.example.eager26

import android.animation.ValueAnimator
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.example.eager26.databinding.ActivityDashboardBinding
import com.example.eager26.model.DashboardStats
import com.example.eager26.model.PromotionPreview
import com.example.eager26.model.PromotionResult
import com.example.eager26.network.RetrofitClient
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDashboardBinding
    /**
     * Establishment id read from the "code" extra in onCreate (0 when absent); every database
     * query, server call and export URL is keyed on it.
     */
    private var code: Long = 0

    /**
     * Number of local changes not yet sent to the server, refreshed at the start of each load and
     * quoted in the pending-changes banner.
     */
    private var nbEnAttente: Int = 0

    /**
     * Set only after the server confirms a promotion; fermer turns it into the "promotionDone"
     * result extra for the caller.
     */
    private var promotionEffectuee = false

    /**
     * Where the displayed figures came from: server data (EN_LIGNE), local data because unsent
     * edits exist (MODIFS_EN_ATTENTE), or local data because the network or server was unavailable
     * (HORS_LIGNE).
     */
    private enum class Etat { EN_LIGNE, MODIFS_EN_ATTENTE, HORS_LIGNE }
    /**
     * Must be set before afficher runs, because afficher and majBandeauEtBoutons read it to build
     * the subtitle and the banner.
     */
    private var etat: Etat = Etat.EN_LIGNE

    private val vert  = Color.parseColor("#00C853")
    private val rouge = Color.parseColor("#D50000")
    private val gris  = Color.parseColor("#9E9E9E")
    private val orange = Color.parseColor("#FF6D00")
    private val bleu   = Color.parseColor("#1976D2")
    private val fonce = Color.parseColor("#2C2C2A")

    private val noir = Color.parseColor("#212121")

    /**
     * Returns false when there is no active network or its capabilities cannot be read; otherwise
     * it reports whether the active network declares the internet capability.
     */
    private fun isInternetAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.statusBarColor = bleu
        // The original top padding is captured once, so each insets pass sets padding to original
        // plus status bar height instead of adding the status bar height again on every pass.
        val headerPaddingTopOriginal = binding.headerBar.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.headerBar) { v, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, headerPaddingTopOriginal + statusBarHeight, v.paddingRight, v.paddingBottom)
            insets
        }
        // Forces an insets dispatch so the header padding is applied even if insets were already
        // delivered before the listener was installed.
        ViewCompat.requestApplyInsets(binding.headerBar)

        code = intent.getLongExtra("code", 0)
        val etabNom = intent.getStringExtra("etab") ?: ""
        // Provisional title from the intent; afficher may replace it with the name returned in the
        // stats.
        binding.textTitle.text = if (etabNom.isNotBlank()) "Tableau de bord — $etabNom" else "Tableau de bord"
        binding.textSubtitle.text = "ID Établissement : $code"

        binding.btnBack.setOnClickListener { fermer() }
        binding.btnRefresh.setOnClickListener { chargerDashboard() }
        binding.btnSync.setOnClickListener { demanderBilanPromotion() }
        binding.btnExportPdf.setOnClickListener { exporterPdf() }
        binding.btnAideAlerte.setOnClickListener { afficherAide() }

        // Shows figures immediately; onResume then triggers another load, so the screen refreshes
        // every time it returns to the foreground.
        chargerDashboard()
    }

    override fun onResume() {
        super.onResume()
        chargerDashboard()
    }

    override fun onBackPressed() { fermer() }

    /**
     * Without a successful promotion no result is set, so the caller receives the default
     * RESULT_CANCELED with no extras.
     */
    private fun fermer() {
        if (promotionEffectuee) {
            val back = Intent()
            back.putExtra("promotionDone", true)
            setResult(RESULT_OK, back)
        }
        finish()
    }

    /**
     * The order of checks matters: offline is tested first, so MODIFS_EN_ATTENTE is only ever
     * reached while online. Pending edits force the local figures, which already include those
     * edits, rather than server figures that would not.
     */
    private fun chargerDashboard() {
        nbEnAttente = DatabaseHelper(this).countPendingSync(code)

        if (!isInternetAvailable()) {
            etat = Etat.HORS_LIGNE
            chargerDashboardLocal()
            return
        }

        if (nbEnAttente > 0) {
            etat = Etat.MODIFS_EN_ATTENTE
            chargerDashboardLocal()
            return
        }

        // Asynchronous request; Retrofit on Android delivers the callback on the main thread, so
        // the callbacks can update views directly.
        RetrofitClient.getInstance().getDashboard(code).enqueue(object : Callback<DashboardStats> {
            override fun onResponse(call: Call<DashboardStats>, response: Response<DashboardStats>) {
                if (response.isSuccessful && response.body() != null) {
                    etat = Etat.EN_LIGNE
                    afficher(response.body()!!)
                } else {
                    // An unsuccessful or empty response is treated like no connection: the cached
                    // local figures are shown and labelled "hors ligne".
                    etat = Etat.HORS_LIGNE
                    chargerDashboardLocal()
                }
            }
            override fun onFailure(call: Call<DashboardStats>, t: Throwable) {
                etat = Etat.HORS_LIGNE
                chargerDashboardLocal()
            }
        })
    }

    /**
     * Reads figures from the local database. When it holds no pupils for this establishment (total
     * 0), only a toast is shown and afficher is not called, so the previous numbers, banner and
     * button states stay on screen.
     */
    private fun chargerDashboardLocal() {
        val dbHelper = DatabaseHelper(this)
        val etabNom = intent.getStringExtra("etab")

        val stats = dbHelper.getDashboardStats(code, etabNom)

        if (stats.total == 0) {
            Toast.makeText(
                this,
                "Aucune donnée en cache pour cet établissement.\n" +
                        "Ouvre-le d'abord une fois en ligne.",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        afficher(stats)
    }

    private fun afficher(stats: DashboardStats) {
        // Prefers the establishment name carried in the stats and falls back to the "etab" intent
        // extra, then to an empty string.
        val nomEtab = if (!stats.etablissement.isNullOrBlank()) stats.etablissement
        else intent.getStringExtra("etab") ?: ""
        binding.textTitle.text = if (nomEtab.isNotBlank()) "Tableau de bord — $nomEtab" else "Tableau de bord"

        val sourceDonnees = when (etat) {
            Etat.EN_LIGNE           -> ""
            Etat.MODIFS_EN_ATTENTE  -> "  ·  cache local"
            Etat.HORS_LIGNE         -> "  ·  hors ligne"
        }
        binding.textSubtitle.text = "ID Établissement : $code$sourceDonnees"

        // The counters animate from 0 on every load, including reloads triggered by onResume or
        // the refresh button.
        animerCompteur(binding.textTotalCount,   stats.total)
        animerCompteur(binding.textFillesCount,  stats.filles)
        animerCompteur(binding.textGarconsCount, stats.garcons)
        binding.textTotalSub.text   = "t6–t9"
        binding.textFillesPct.text  = pourcentage(stats.filles,  stats.total)
        binding.textGarconsPct.text = pourcentage(stats.garcons, stats.total)

        // The sex-not-recorded line only appears when at least one pupil lacks a value, so
        // normally it takes no space.
        if (stats.sexeNonRenseigne > 0) {
            binding.textSexeInfo.visibility = View.VISIBLE
            binding.textSexeInfo.text = "Sexe non renseigné : ${stats.sexeNonRenseigne} élève(s)"
        } else {
            binding.textSexeInfo.visibility = View.GONE
        }

        // Each legend row is hidden when its count is 0, so only categories that actually occur
        // are listed.
        ligneLegende(binding.rowPassants,     binding.countPassants,     "Passants",      stats.passants)
        ligneLegende(binding.rowRedoublants,  binding.countRedoublants,  "Redoublant(e)s", stats.redoublants)
        ligneLegende(binding.rowAbandons,     binding.countAbandons,     "Abandons",      stats.abandons)
        ligneLegende(binding.rowTransferts,   binding.countTransferts,   "Transferts",    stats.transferts)
        ligneLegende(binding.rowNouveaux,     binding.countNouveaux,     "Nouveaux",      stats.nouveaux)
        ligneLegende(binding.rowDecedes,      binding.countDecedes,      "Décédés",       stats.decedes)

        afficherDonut(stats)
        afficherBarres(stats)
        afficherSexeParClasse(stats)

        // Pupils with a decision = total minus those without. Example: total 40, sansDecision 5
        // gives "35 / 40 élèves". The value is clamped at 0 in case sansDecision exceeds total.
        val traites = (stats.total - stats.sansDecision).coerceAtLeast(0)
        binding.textAvancement.text = "$traites / ${stats.total} élèves"
        // A progress max of 0 is avoided: with no pupils the max becomes 1 and the progress shows
        // 0.
        binding.progressChecking.max      = if (stats.total > 0) stats.total else 1
        binding.progressChecking.progress = traites

        majBandeauEtBoutons(stats)

    }

    /**
     * The branches are checked in priority order, so only the first matching case shows. Pending
     * uploads win over missing decisions, which win over plain offline; only the last case
     * (online, nothing pending, every pupil decided) enables sync. Because pending changes imply
     * online, the PDF stays available in the first branch.
     */
    private fun majBandeauEtBoutons(stats: DashboardStats) {
        val horsLigne = (etat == Etat.HORS_LIGNE)

        when {
            etat == Etat.MODIFS_EN_ATTENTE -> {
                bandeau(
                    "#E7F1FB", "#BBD9F6", "#0C447C",
                    "$nbEnAttente modification(s) pas encore envoyée(s) au serveur. " +
                            "Les chiffres ci-dessus viennent du téléphone. La synchronisation " +
                            "sera possible une fois l'envoi terminé."
                )
                activerSync(false, "envoi en cours")
                activerPdf(true)   // le PDF reste possible
            }
            stats.sansDecision > 0 -> {
                bandeau(
                    "#FDF6DD", "#F2DFA6", "#7A5B00",
                    "Synchronisation temporairement suspendue — ${stats.sansDecision} " +
                            "élève(s) sans décision."
                )
                activerSync(false, "vérification incomplète")
                // With missing decisions the PDF still depends on connectivity, because the export
                // downloads from the server.
                activerPdf(!horsLigne)
            }
            horsLigne -> {
                bandeau(
                    "#F1EFE8", "#DDDBD3", "#5F5E5A",
                    "Vérification terminée ✓ — chiffres du cache local. " +
                            "Connecte-toi à internet pour synchroniser ou exporter le PDF."
                )
                activerSync(false, "connexion requise")
                activerPdf(false)
            }
            else -> {
                bandeau(
                    "#E6F7EC", "#B6E4C6", "#0B5A34",
                    "Vérification terminée ✓ — la synchronisation de l'année est possible."
                )
                activerSync(true, null)
                activerPdf(true)
            }
        }
    }

    /**
     * Takes the background, stroke and text colours as hex strings; Color.parseColor throws
     * IllegalArgumentException on a malformed value.
     */
    private fun bandeau(fond: String, bord: String, texte: String, message: String) {
        binding.cardAlerte.setCardBackgroundColor(Color.parseColor(fond))
        binding.cardAlerte.strokeColor = Color.parseColor(bord)
        binding.textAlerte.setTextColor(Color.parseColor(texte))
        binding.textAlerte.text = message
    }

    /**
     * When disabled, motif is appended to the button label so the user sees why; it is only null
     * for the enabled call, where it is not used.
     */
    private fun activerSync(actif: Boolean, motif: String?) {
        binding.btnSync.isEnabled = actif
        if (actif) {
            binding.btnSync.text = "Synchroniser l'année"
            binding.btnSync.setBackgroundColor(bleu)
            binding.btnSync.setTextColor(Color.WHITE)
        } else {
            binding.btnSync.text = "Synchroniser l'année  ·  $motif"
            binding.btnSync.setBackgroundColor(Color.parseColor("#C8CBD2"))
            binding.btnSync.setTextColor(Color.WHITE)
        }
    }

    private fun activerPdf(actif: Boolean) {
        binding.btnExportPdf.isEnabled = actif
        if (actif) {
            binding.btnExportPdf.text = "Exporter en PDF"
            binding.btnExportPdf.setTextColor(Color.parseColor("#5F5E5A"))
        } else {
            binding.btnExportPdf.text = "Exporter en PDF  ·  connexion requise"
            binding.btnExportPdf.setTextColor(Color.parseColor("#B0B2B8"))
        }
    }

    /**
     * Example: libelle "Passants", valeur 12 shows "Passants (12)". A value of 0 or less hides the
     * whole row.
     */
    private fun ligneLegende(row: View, tv: TextView, libelle: String, valeur: Int) {
        if (valeur > 0) { row.visibility = View.VISIBLE; tv.text = "$libelle ($valeur)" }
        else row.visibility = View.GONE
    }

    /**
     * Uses the French locale, so the decimal separator is a comma: partie 3 of total 7 gives
     * 42.857… and shows "42,9 %". A total of 0 or less returns "0 %" instead of dividing by zero.
     */
    private fun pourcentage(partie: Int, total: Int): String {
        if (total <= 0) return "0 %"
        return String.format(Locale.FRANCE, "%.1f %%", (partie * 100.0) / total)
    }

    /**
     * Counts from 0 up to cible over 800 ms, writing each intermediate value into the TextView;
     * with cible 0 the text simply becomes "0".
     */
    private fun animerCompteur(tv: TextView, cible: Int) {
        ValueAnimator.ofInt(0, cible).apply {
            duration = 800
            addUpdateListener { tv.text = it.animatedValue.toString() }
            start()
        }
    }

    /**
     * Explanatory text only; the formula string is embedded in the message so it matches the pass
     * rate computed in afficherDonut.
     */
    private fun afficherAide() {
        val formule = "passants ÷ (passants + redoublants + abandons)"
        AlertDialog.Builder(this)
            .setTitle("Comment lire ce tableau de bord ?")
            .setMessage(
                "PROGRESSION DE LA VÉRIFICATION\n" +
                        "Nombre d'élèves ayant une décision de fin d'année enregistrée. " +
                        "Tant qu'un élève n'a aucune décision, la synchronisation reste bloquée.\n\n" +
                        "Les élèves NOUVEAUX (arrivés par ODK) sont PASSANT par défaut : " +
                        "ils ne bloquent pas la synchronisation.\n\n" +
                        "TAUX DE PASSAGE\n" +
                        "Calculé sur les décisions du directeur : $formule.\n" +
                        "Les transferts et les nouveaux sont exclus du calcul.\n\n" +
                        "TOTAL, FILLES ET GARÇONS\n" +
                        "Les cartes du haut ne comptent que les élèves présents : abandons, transferts et décédés exclus.\n\n" +
                        "EFFECTIFS PAR CLASSE\n" +
                        "Le nombre au-dessus de chaque barre est l'effectif total de la classe. " +
                        "Les nombres dans la barre sont les passants (vert), les redoublants (rouge) " +
                        "les nouveaux inscrits (bleu), les transferts (orange), les décédés (noir) et " +
                        "les autres cas : abandons, sans décision (gris).\n" +
                        "Sous chaque barre : nombre de filles (👧) et de garçons (👦) PRÉSENTS " +
                        "dans la classe (abandons, transferts et décédés exclus).\n\n" +
                        "MODIFICATIONS EN ATTENTE\n" +
                        "Si tu as modifié des élèves hors ligne, les chiffres affichés viennent " +
                        "du téléphone tant que l'envoi au serveur n'est pas terminé. La " +
                        "synchronisation est bloquée pendant ce temps, pour éviter de promouvoir " +
                        "des élèves avec d'anciens statuts.\n\n" +
                        "RAPPEL\n" +
                        "Tous les élèves sont PASSANT par défaut : tu ne marques que les exceptions."
            )
            .setPositiveButton("Compris", null)
            .show()
    }

    private fun afficherDonut(stats: DashboardStats) {
        val chart = binding.pieDecisions
        val entries = ArrayList<PieEntry>()
        val colors  = ArrayList<Int>()

        // Only non-zero categories become slices, and each colour is appended in the same step, so
        // the colours list stays index-aligned with the entries.
        if (stats.passants   > 0) { entries.add(PieEntry(stats.passants.toFloat(),   "Passants"));     colors.add(vert) }
        if (stats.redoublants > 0) { entries.add(PieEntry(stats.redoublants.toFloat(), "Redoublants")); colors.add(rouge) }
        if (stats.abandons   > 0) { entries.add(PieEntry(stats.abandons.toFloat(),   "Abandons"));      colors.add(gris) }
        if (stats.transferts > 0) { entries.add(PieEntry(stats.transferts.toFloat(), "Transferts"));    colors.add(orange) }
        if (stats.nouveaux   > 0) { entries.add(PieEntry(stats.nouveaux.toFloat(),   "Nouveaux"));       colors.add(bleu) }
        if (stats.decedes    > 0) { entries.add(PieEntry(stats.decedes.toFloat(),    "Décédés"));        colors.add(noir) }

        val dataSet = PieDataSet(entries, "").apply {
            this.colors     = colors
            setDrawValues(false)
            sliceSpace      = 2f
        }
        chart.data = PieData(dataSet)

        // The pass rate counts only decided outcomes: transfers, new pupils and deaths are
        // excluded. Example: 45 passants, 4 redoublants, 1 abandon gives base 50 and 90 %. With
        // base 0 the rate shows 0 %.
        val base = stats.passants + stats.redoublants + stats.abandons
        val pourcentagePassage = if (base > 0)
            Math.round(stats.passants * 100.0 / base).toInt() else 0
        val ligneHaute = "$pourcentagePassage %"
        val ligneBasse = "passage"
        // Centre label in two lines: the percentage is enlarged, bold and dark; the span for the
        // second line starts after the newline, at ligneHaute.length + 1.
        val texteCentre = SpannableString("$ligneHaute\n$ligneBasse").apply {
            setSpan(RelativeSizeSpan(1.9f), 0, ligneHaute.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, ligneHaute.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(fonce), 0, ligneHaute.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#888780")),
                ligneHaute.length + 1, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        chart.centerText           = texteCentre
        chart.setCenterTextSize(10f)
        chart.holeRadius           = 62f
        chart.transparentCircleRadius = 65f
        chart.setDrawEntryLabels(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled     = false
        // The chart is display-only; with touch off, slices cannot be selected or highlighted.
        chart.setTouchEnabled(false)
        chart.setExtraOffsets(2f, 2f, 2f, 2f)
        chart.animateY(900)
        chart.invalidate()
    }

    private fun afficherBarres(stats: DashboardStats) {
        val chart = binding.barClasses
        val entries = ArrayList<BarEntry>()
        val labels  = ArrayList<String>()

        // One stacked bar per class, at x = index i, which is also the index into labels used by
        // the axis formatter.
        stats.parClasse.forEachIndexed { i, c ->

            val autres = (c.total - c.passants - c.redoublants - c.nouveaux
                    - c.transferts - c.decedes).coerceAtLeast(0)
            entries.add(BarEntry(i.toFloat(), floatArrayOf(
                c.passants.toFloat(), c.redoublants.toFloat(), c.nouveaux.toFloat(),
                c.transferts.toFloat(), autres.toFloat(), c.decedes.toFloat()
            )))
            // A class with no niveau gets the label "?".
            labels.add(c.niveau ?: "?")
        }

        // 6 couleurs, une par segment, dans le même ordre que floatArrayOf.
        val dataSet = BarDataSet(entries, "").apply {
            colors = listOf(vert, rouge, bleu, orange, gris, noir)

            setDrawValues(true)
            valueTextSize = 10f
        }
        val data = BarData(dataSet).apply {
            barWidth = 0.62f
        }

        // The custom renderer receives the same six colours in the same order as the stack values,
        // plus the dark colour, and must be set before the data so the chart draws with it.
        chart.renderer = StackedValueBarRenderer(
            chart, chart.animator, chart.viewPortHandler,
            fonce,
            intArrayOf(vert, rouge, bleu, orange, gris, noir)
        )
        chart.data = data

        chart.xAxis.apply {
            position         = XAxis.XAxisPosition.BOTTOM
            // Shows each class name under its bar; granularity 1 keeps the axis from placing
            // labels at fractional x positions between bars.
            valueFormatter   = IndexAxisValueFormatter(labels)
            granularity      = 1f
            setDrawGridLines(false)
            textColor        = Color.parseColor("#888780")
            textSize         = 11f
        }
        chart.axisLeft.apply {
            // Anchors the y axis at 0 and leaves 20 % headroom above the tallest bar for the
            // values drawn on top.
            axisMinimum      = 0f
            spaceTop         = 20f
            textColor        = Color.parseColor("#888780")
            gridColor        = Color.parseColor("#E1E0D9")
        }
        chart.axisRight.isEnabled = false
        chart.legend.isEnabled    = false
        chart.description.isEnabled = false
        chart.setTouchEnabled(false)

        chart.setFitBars(true)
        chart.setExtraTopOffset(10f)
        chart.setExtraBottomOffset(4f)
        chart.setExtraRightOffset(16f)
        // Recomputes axis ranges for the new data before the animation starts.
        chart.notifyDataSetChanged()
        chart.animateY(900)
        chart.invalidate()
    }

    /**
     * Builds a row of cells under the bar chart, one per class in the same order as the bars, each
     * showing girls over boys. Existing cells are removed first because this runs on every reload.
     */
    private fun afficherSexeParClasse(stats: DashboardStats) {
        val ligne = binding.rowSexeClasses
        ligne.removeAllViews()

        val rose = Color.parseColor("#C2185B")
        val bleuGarcon = Color.parseColor("#1565C0")

        stats.parClasse.forEach { c ->
            val filles  = "👧 ${c.filles}"
            val garcons = "👦 ${c.garcons}"
            val cellule = SpannableString("$filles\n$garcons").apply {
                // Pink covers the girls line and blue starts after the newline at filles.length +
                // 1; bold covers the whole cell.
                setSpan(ForegroundColorSpan(rose), 0, filles.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(bleuGarcon), filles.length + 1, this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 0, this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val tv = TextView(this).apply {
                // Zero width with weight 1 makes every cell take an equal share of the row,
                // matching evenly spaced bars.
                layoutParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                gravity = Gravity.CENTER
                textSize = 11f
                text = cellule
            }
            ligne.addView(tv)
        }

        // Posted so it runs after the chart has been laid out, when the viewport offsets are
        // known; the row is then padded by the chart's left and right offsets so the cells line up
        // with the plotting area.
        binding.barClasses.post {
            val viewPort = binding.barClasses.viewPortHandler
            ligne.setPadding(viewPort.offsetLeft().toInt(), 0, viewPort.offsetRight().toInt(), 0)
        }
    }

    private fun nomFichierPdf(): String {
        val etabBrut = (intent.getStringExtra("etab") ?: "").trim()
        val etab = etabBrut
            .replace(Regex("""[/\\:*?"<>|]"""), " ")
            .replace("'", " ").replace("’", " ")
            .replace(Regex("""\s+"""), " ")
            .trim()
        val date = SimpleDateFormat("dd-MM-yy", Locale.FRANCE).format(Date())
        return if (etab.isNotBlank())
            "Liste des eleves EAGER $etab-$date.pdf"
        else
            "Liste des eleves EAGER $code-$date.pdf"
    }

    /**
     * Builds a file name usable on disk: characters not allowed in file names and both apostrophe
     * forms become spaces, runs of whitespace are collapsed, and the ends are trimmed. Example:
     * "Lycée d'Été / Nord" becomes "Lycée d Été Nord". When the cleaned name is blank the numeric
     * code is used instead, and the dd-MM-yy date is appended.
     */
    private fun nomFichierPdf(categorie: String): String {
        val etabBrut = (intent.getStringExtra("etab") ?: "").trim()
        val etab = etabBrut
            .replace(Regex("""[/\\:*?"<>|]"""), " ")
            .replace("'", " ").replace("’", " ")
            .replace(Regex("""\s+"""), " ")
            .trim()
        val date = SimpleDateFormat("dd-MM-yy", Locale.FRANCE).format(Date())
        val identifiant = if (etab.isNotBlank()) etab else code.toString()
        return "Liste des $categorie EAGER $identifiant-$date.pdf"
    }

    companion object {
        private const val REQ_STOCKAGE = 1001
        private const val TAUX_SUR_COHORTE_DECISIONS = true
    }

    /**
     * Rechecks connectivity at click time, because the button state only reflects the last load.
     */
    private fun exporterPdf() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "Connexion internet requise pour exporter les PDF", Toast.LENGTH_LONG).show()
            return
        }

        // Up to Android 9 (P), writing into the public Downloads folder needs
        // WRITE_EXTERNAL_STORAGE. When it is missing the method asks and returns, and
        // onRequestPermissionsResult calls it again once the permission is granted.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQ_STOCKAGE
                )
                return
            }
        }

        // Two server exports, girls and boys, each paired with the category word that goes into
        // its file name.
        val exports = listOf(
            "filles"  to "${RetrofitClient.BASE_URL}/api/export/pdf/$code/filles",
            "garcons" to "${RetrofitClient.BASE_URL}/api/export/pdf/$code/garcons"
        )

        try {
            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            for ((categorie, url) in exports) {
                val nom = nomFichierPdf(categorie)
                // Each download runs in the system DownloadManager, which shows a notification on
                // completion; the activity does not wait for or track it.
                DownloadManager.Request(Uri.parse(url)).apply {
                    setTitle(nom)
                    setDescription("Export PDF EAGER 2026–2027")
                    setMimeType("application/pdf")
                    setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nom)
                }.also { dm.enqueue(it) }
            }
            Toast.makeText(
                this,
                "2 téléchargements lancés :\nListe des filles + Liste des garçons\n(dossier Downloads)",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Erreur export : ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Entry point of the sync button. It repeats the checks at click time, then fetches a server
     * preview and only offers confirmation when the preview allows it.
     */
    private fun demanderBilanPromotion() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "Connexion internet requise pour synchroniser", Toast.LENGTH_LONG).show()
            return
        }

        // The pending count is read again from the database rather than taken from nbEnAttente,
        // since edits may have been queued or sent since the last load.
        val enAttente = DatabaseHelper(this).countPendingSync(code)
        if (enAttente > 0) {
            AlertDialog.Builder(this)
                .setTitle("Envoi en cours")
                .setMessage("$enAttente modification(s) n'ont pas encore été envoyées au serveur.\n\n" +
                        "Si tu synchronises maintenant, ces élèves seraient promus avec " +
                        "leurs anciens statuts.\n\n" +
                        "Attends la fin de l'envoi puis rafraîchis (⟳).")
                .setPositiveButton("OK", null)
                .show()
            return
        }

        RetrofitClient.getInstance().getPromotionPreview(code).enqueue(
            object : Callback<PromotionPreview> {
                override fun onResponse(
                    call: Call<PromotionPreview>, response: Response<PromotionPreview>
                ) {
                    // The response can arrive after the screen has closed; building a dialog on a
                    // finishing or destroyed activity would fail, so the result is dropped.
                    if (isFinishing || isDestroyed) return
                    val p = response.body()
                    if (!response.isSuccessful || p == null) {
                        Toast.makeText(this@DashboardActivity, "Erreur serveur (bilan)", Toast.LENGTH_SHORT).show()
                        return
                    }

                    when {
                        // The preview cases are checked in order: an establishment already synced
                        // is refused first, then any pupil without a decision blocks the sync, and
                        // only otherwise is a confirmation shown.
                        p.dejaSynchronise ->
                            AlertDialog.Builder(this@DashboardActivity)
                                .setTitle("Déjà synchronisé")
                                .setMessage("Cet établissement a déjà été synchronisé pour la " +
                                        "nouvelle année scolaire.")
                                .setPositiveButton("OK", null).show()

                        p.sansDecision > 0 -> {
                            val detail = p.sansDecisionParClasse.joinToString("\n") {
                                "  • ${it.niveau ?: "?"} : ${it.nb} élève(s)"
                            }
                            AlertDialog.Builder(this@DashboardActivity)
                                .setTitle("Synchronisation impossible")
                                .setMessage("${p.sansDecision} élève(s) sans décision :\n\n$detail" +
                                        "\n\nTermine le checking de toutes les classes avant de synchroniser.")
                                .setPositiveButton("OK", null).show()
                        }

                        else -> {
                            // One line per class listing only its non-zero categories, for example
                            // "▸ 6e (30 élèves) : 25 passant(e)s, 5 redoubl.".
                            val detailClasses = p.parClasse.joinToString("\n") { c ->
                                buildList {
                                    if (c.passants   > 0) add("${c.passants} passant(e)s")
                                    if (c.redoublants > 0) add("${c.redoublants} redoubl.")
                                    if (c.abandons   > 0) add("${c.abandons} abandon(s)")
                                    if (c.transferts > 0) add("${c.transferts} transfert(s)")
                                    if (c.nouveaux   > 0) add("${c.nouveaux} nouveau(x)")
                                    if (c.decedes    > 0) add("${c.decedes} décédé(s)")
                                }.let { parts -> "▸ ${c.niveau} (${c.total} élèves) : ${parts.joinToString(", ")}" }
                            }
                            AlertDialog.Builder(this@DashboardActivity)
                                .setTitle("Confirmer la synchronisation")
                                .setMessage(
                                    "${p.total} élèves au total :\n" +
                                            "  • ${p.passants} passant(e)s → classe supérieure\n" +
                                            "  • ${p.redoublants} redoublant(e)s\n" +
                                            "  • ${p.abandons} abandon(s)\n" +
                                            "  • ${p.transferts} transfert(s)\n" +
                                            "  • ${p.nouveaux} nouveau(x)\n" +
                                            (if (p.decedes > 0) "  • ${p.decedes} décédé(s) — conservés tels quels\n" else "") +

                                            "Détail par classe :\n$detailClasses\n\n" +
                                            "⚠️ Cette action est définitive pour cet établissement."
                                )
                                .setPositiveButton("SYNCHRONISER") { _, _ -> lancerPromotion() }
                                .setNegativeButton("Annuler", null).show()
                        }
                    }
                }
                override fun onFailure(call: Call<PromotionPreview>, t: Throwable) {
                    Toast.makeText(this@DashboardActivity, "Erreur connexion", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers the storage request made by exporterPdf. A grant re-runs the whole export,
        // connectivity check included.
        if (requestCode == REQ_STOCKAGE) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exporterPdf()
            } else {
                Toast.makeText(this, "Autorisation stockage refusée — export PDF impossible",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Second step of the sync, reached only from the confirmation dialog. A success requires an
     * HTTP success, a body and ok explicitly true, since ok may be null.
     */
    private fun lancerPromotion() {
        RetrofitClient.getInstance().lancerPromotion(code).enqueue(
            object : Callback<PromotionResult> {
                override fun onResponse(call: Call<PromotionResult>, response: Response<PromotionResult>) {
                    if (isFinishing || isDestroyed) return
                    val r = response.body()
                    if (response.isSuccessful && r != null && r.ok == true) {
                        // Recorded before the dialog is shown, so the result reaches the caller
                        // even if the user leaves without reloading.
                        promotionEffectuee = true
                        AlertDialog.Builder(this@DashboardActivity)
                            .setTitle("Synchronisation réussie ✓")
                            .setMessage("${r.elevesTraites} élève(s) déplacé(s) dans leur nouvelle classe.\n\n" +
                                    "Le tableau de bord va se recharger.")
                            .setPositiveButton("OK") { _, _ -> chargerDashboard() }
                            .setCancelable(false).show()
                    } else {
                        AlertDialog.Builder(this@DashboardActivity)
                            .setTitle("Synchronisation refusée")
                            .setMessage(r?.erreur ?: "Erreur serveur")
                            .setPositiveButton("OK", null).show()
                    }
                }
                override fun onFailure(call: Call<PromotionResult>, t: Throwable) {
                    Toast.makeText(this@DashboardActivity, "Erreur connexion", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
}
