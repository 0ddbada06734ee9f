/*
 * Keeps schools and pupils in a local SQLite database so that pupil records can be read, edited
 * offline and sent later. Pupil rows carry an a_sync flag. updateEleveOffline sets it to 1,
 * getElevesASync and countPendingSync read rows holding 1, and markAsSynced or updateEleveCache
 * set it back to 0. insertEleves refreshes pupils from incoming data but skips any row still
 * flagged 1, so pending offline edits survive a refresh. getDashboardStats derives school and
 * per-class counts from text prefixes of statut_eleve and sexe, and each public method opens the
 * database and closes it through use before returning.
 */
package com.example.eager26

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.eager26.model.ClasseStat
import com.example.eager26.model.DashboardStats
import com.example.eager26.model.Donnees

/**
 * Schema version 9 is passed to SQLiteOpenHelper. A device holding a lower stored version runs
 * onUpgrade, and one holding a higher version runs onDowngrade.
 */
class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "eager_db", null, 9) {

    /**
     * NIVEAUX fixes which class keys getDashboardStats always reports, in this order, even when a
     * class has no pupils. boolVersInt maps true to 1 and false to 0 and keeps null, so an unknown
     * exam answer is stored as SQL NULL rather than 0.
     */
    companion object {
        // Niveaux fixes appliqués à tous les établissements
        val NIVEAUX = listOf("t6", "t7", "t8", "t9")

        /** Boolean? -> Int? (SQLite). */
        fun boolVersInt(b: Boolean?): Int? = when (b) {
            true -> 1
            false -> 0
            null -> null
        }
    }

    /**
     * Runs only when no database file exists yet, and IF NOT EXISTS keeps it harmless if a table
     * is already present. a_sync defaults to 0, so a row inserted without that column counts as
     * synced.
     */
    override fun onCreate(db: SQLiteDatabase) {

        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS etablissements (
                codeEtablissement INTEGER PRIMARY KEY,
                dren TEXT,
                cisco TEXT,
                zap TEXT,
                etablissement TEXT
            )
        """.trimIndent()
        )

        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS eleves (
                instanceid TEXT PRIMARY KEY,
                nom TEXT,
                prenom TEXT,
                nom_mere TEXT,
                niveau TEXT,
                sexe TEXT,
                codeEtablissement INTEGER,
                statut_eleve TEXT,
                photo_jeune_fille TEXT,
                date_naissance TEXT,
                contact_recepteur TEXT,
                a_fait_5_examens INTEGER,
                a_sync INTEGER DEFAULT 0
            )
        """.trimIndent()
        )
    }

    /**
     * Runs for any stored version below 9 and only ensures that these four eleves columns exist.
     * Other columns and the etablissements table are left as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Ajout des colonnes manquantes (idempotent : pas d'effet si déjà présentes)
        ajouterColonneSiAbsente(db, "eleves", "sexe", "TEXT")
        ajouterColonneSiAbsente(db, "eleves", "date_naissance", "TEXT")
        ajouterColonneSiAbsente(db, "eleves", "a_fait_5_examens", "INTEGER")
        ajouterColonneSiAbsente(db, "eleves", "contact_recepteur", "TEXT")
    }

    // Sans cette méthode, SQLiteOpenHelper lève une SQLiteException à l'ouverture
    // si la version de la base installée est supérieure à celle de l'app.
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // On ne recrée pas les tables (cela effacerait les données hors-ligne non synchronisées).
        // On accepte silencieusement le downgrade.
    }

    /**
     * Ajout d'une colonne uniquement si elle n'existe pas déjà — rend onUpgrade idempotent.
     */
    private fun ajouterColonneSiAbsente(db: SQLiteDatabase, table: String, colonne: String, type: String) {
        val existe = db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            var found = false
            val idx = c.getColumnIndex("name")
            while (c.moveToNext()) if (c.getString(idx) == colonne) { found = true; break }
            found
        }
        // Existing rows get NULL in the new column. Table and column names are spliced into the
        // SQL text because they cannot be bound as parameters.
        if (!existe) db.execSQL("ALTER TABLE $table ADD COLUMN $colonne $type")
    }

    /** Lecture sûre d'une colonne pouvant être absente des curseurs (null si inexistante). */
    private fun Cursor.getStringSafe(colonne: String): String? {
        // getColumnIndex gives -1 when the cursor has no such column, and that becomes null
        // instead of an exception.
        val idx = getColumnIndex(colonne)
        return if (idx >= 0) getString(idx) else null
    }

    fun insertEtablissement(data: Donnees) {
        writableDatabase.use { db ->
            val values = ContentValues().apply {
                put("codeEtablissement", data.codeEtablissement)
                put("dren", data.dren)
                put("cisco", data.cisco)
                put("zap", data.zap)
                put("etablissement", data.etablissement)
            }
            // codeEtablissement is the primary key, so CONFLICT_REPLACE overwrites a school
            // already stored under the same code instead of failing.
            db.insertWithOnConflict("etablissements", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * For each incoming pupil it first reads the stored a_sync value. A row holding 1 is left
     * unchanged, while any other row, or a missing one, is written in full with a_sync reset to 0.
     * Example: a pupil edited offline keeps its local name even if the list carries a different
     * one, until markAsSynced clears the flag.
     */
    fun insertEleves(list: List<Donnees>) {
        writableDatabase.use { db ->
            for (d in list) {
                // Élève modifié hors-ligne et pas encore synchronisé : on ne l'écrase pas
                val enAttente = db.rawQuery(
                    "SELECT a_sync FROM eleves WHERE instanceid=?",
                    arrayOf(d.instanceid)
                ).use { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) == 1 else false }
                if (enAttente) continue
                val values = ContentValues().apply {
                    put("instanceid", d.instanceid)
                    put("nom", d.nom)
                    put("prenom", d.prenom)
                    put("nom_mere", d.nom_mere)
                    put("niveau", d.niveau)
                    put("sexe", d.sexe)
                    put("codeEtablissement", d.codeEtablissement)
                    put("statut_eleve", d.statut_eleve)
                    put("photo_jeune_fille", d.photo_jeune_fille)
                    put("date_naissance", d.date_naissance)
                    put("contact_recepteur", d.contact_recepteur)
                    put("a_sync", 0)
                    // null explicite quand absent
                    val v5examens = boolVersInt(d.a_fait_5_examens)
                    // putNull stores SQL NULL, which getEleves and getExamens5 read back as null
                    // rather than false.
                    if (v5examens == null) putNull("a_fait_5_examens") else put("a_fait_5_examens", v5examens)
                }
                // Replacing on the instanceid key rewrites every column of an existing pupil,
                // including a_sync.
                db.insertWithOnConflict("eleves", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    /**
     * Returns the pupils of one school and one class. The ORDER BY first puts statuses that start
     * with NOUVEAU after trimming and uppercasing, then sorts by nom and prenom ignoring case.
     * Example: a pupil with statut ' nouveau ' and nom Zo is listed before one with PASSANT and
     * nom Abel.
     */
    fun getEleves(code: Long, niveau: String): List<Donnees> {
        val list = mutableListOf<Donnees>()
        readableDatabase.use { db ->
            // Les NOUVEAUX en tête, puis tri alphabétique (nom puis prénom) insensible à la casse.
            db.rawQuery(
                """
                SELECT * FROM eleves
                WHERE codeEtablissement=? AND niveau=?
                ORDER BY
                    CASE WHEN UPPER(TRIM(statut_eleve)) LIKE 'NOUVEAU%' THEN 0 ELSE 1 END,
                    nom COLLATE NOCASE,
                    prenom COLLATE NOCASE
                """.trimIndent(), arrayOf(code.toString(), niveau)
            ).use { c ->
                while (c.moveToNext()) {
                    val iExamens = c.getColumnIndexOrThrow("a_fait_5_examens")
                    // a_fait_5_examens is read in three states: NULL gives null, 1 gives true and
                    // any other number gives false.
                    list.add(
                        Donnees(
                            instanceid = c.getString(c.getColumnIndexOrThrow("instanceid")),
                            niveau = c.getString(c.getColumnIndexOrThrow("niveau")),
                            sexe = c.getString(c.getColumnIndexOrThrow("sexe")),
                            nom = c.getString(c.getColumnIndexOrThrow("nom")),
                            prenom = c.getString(c.getColumnIndexOrThrow("prenom")),
                            nom_mere = c.getString(c.getColumnIndexOrThrow("nom_mere")),
                            codeEtablissement = c.getLong(c.getColumnIndexOrThrow("codeEtablissement")),
                            photo_jeune_fille = c.getString(c.getColumnIndexOrThrow("photo_jeune_fille")),
                            statut_eleve = c.getString(c.getColumnIndexOrThrow("statut_eleve")),
                            date_naissance = c.getStringSafe("date_naissance"),
                            contact_recepteur = c.getStringSafe("contact_recepteur"),
                            a_fait_5_examens = if (c.isNull(iExamens)) null else c.getInt(iExamens) == 1
                        )
                    )
                }
            }
        }
        return list
    }

    // ===== STATS GLOBALES (pour le tableau de bord) =====

    /** Nombre d'élèves d'une classe donnée dans un établissement. */
    fun countElevesClasse(code: Long, niveau: String): Int = readableDatabase.use { db ->
        db.rawQuery(
            "SELECT COUNT(*) FROM eleves WHERE codeEtablissement=? AND niveau=?",
            arrayOf(code.toString(), niveau)
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Counts every pupil row of the school whatever its statut, unlike the dashboard total, which
     * leaves out the ABANDON, TRANSFER and DECEDE prefixes.
     */
    fun countEleves(code: Long): Int = readableDatabase.use { db ->
        db.rawQuery(
            "SELECT COUNT(*) FROM eleves WHERE codeEtablissement=?",
            arrayOf(code.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Counts rows with pending offline edits across all schools. The overload below restricts the
     * count to one school, and both return 0 when there are none.
     */
    fun countPendingSync(): Int = readableDatabase.use { db ->
        db.rawQuery("SELECT COUNT(*) FROM eleves WHERE a_sync=1", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    fun countPendingSync(code: Long): Int = readableDatabase.use { db ->
        db.rawQuery(
            "SELECT COUNT(*) FROM eleves WHERE a_sync=1 AND codeEtablissement=?",
            arrayOf(code.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Returns null both when the pupil is unknown and when its statut is NULL.
     */
    fun getStatutEleve(instanceid: String): String? = readableDatabase.use { db ->
        db.rawQuery(
            "SELECT statut_eleve FROM eleves WHERE instanceid=?",
            arrayOf(instanceid)
        ).use { if (it.moveToFirst()) it.getString(0) else null }
    }

    fun getExamens5(instanceid: String): Boolean? = readableDatabase.use { db ->
        db.rawQuery(
            "SELECT a_fait_5_examens FROM eleves WHERE instanceid=?",
            arrayOf(instanceid)
        ).use { c ->
            if (c.moveToFirst()) {
                // The result has three values: null when the pupil is unknown or the column is
                // NULL, and true only for a stored 1.
                if (c.isNull(0)) null else c.getInt(0) == 1
            } else null
        }
    }

    /** Met à jour le nom du fichier photo local mis en cache d'un élève. */
    fun updatePhotoCache(instanceid: String, fichier: String) {
        writableDatabase.use { db ->
            val values = ContentValues().apply { put("photo_jeune_fille", fichier) }
            // Only the photo column changes and a_sync is left as it is. Caching a photo therefore
            // neither marks a pupil pending nor clears a pending edit.
            db.update("eleves", values, "instanceid=?", arrayOf(instanceid))
        }
    }

    /**
     * Statistiques complètes pour le tableau de bord.
     * Une requête SQL pour les totaux de l'établissement + une requête groupée par classe.
     */
    fun getDashboardStats(code: Long, etablissement: String?): DashboardStats {
        // Valeurs globales — une seule requête SQL
        var total = 0; var filles = 0; var garcons = 0
        var passants = 0; var redoublants = 0; var abandons = 0
        var transferts = 0; var nouveaux = 0; var sansStatut = 0
        var decedes = 0

        // Initialise toutes les classes à zéro
        val mapClasses = linkedMapOf<String, IntArray>() // [total,passants,redoublants,decedes,nouveaux,transferts,filles,garcons]
        // Each array holds [total, passants, redoublants, decedes, nouveaux, transferts, filles,
        // garcons]. Seeding t6 to t9 first gives those classes fixed leading positions and
        // all-zero entries when they have no pupils.
        NIVEAUX.forEach { mapClasses[it] = IntArray(8) }

        // Query 1 yields one row of school totals. Each status test applies
        // UPPER(TRIM(COALESCE(x,''))) and then a LIKE prefix, so NULL, padding and case do not
        // matter, and 'Transfert' falls under TRANSFER%. Example: statuts PASSANT, ' abandon' and
        // NULL give total 2, passants 1, abandons 1 and sansStatut 1.
        readableDatabase.use { db ->
            // Requête 1 : totaux globaux
            // Total / Filles / Garçons : ABANDON, TRANSFERT et DECEDE exclus
            db.rawQuery(
                """
                SELECT
                    -- Cartes Total / Filles / Garcons : eleves PRESENTS uniquement
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'ABANDON%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'TRANSFER%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS total,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(sexe,''))) LIKE 'F%'
                              AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'ABANDON%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'TRANSFER%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS filles,
                    SUM(CASE WHEN (UPPER(TRIM(COALESCE(sexe,''))) LIKE 'M%'
                              OR UPPER(TRIM(COALESCE(sexe,''))) LIKE 'G%')
                              AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'ABANDON%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'TRANSFER%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS garcons,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'PASSANT%' THEN 1 ELSE 0 END) AS passants,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'REDOUBLANT%' THEN 1 ELSE 0 END) AS redoublants,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'ABANDON%' THEN 1 ELSE 0 END) AS abandons,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'TRANSFER%' THEN 1 ELSE 0 END) AS transferts,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'NOUVEAU%' THEN 1 ELSE 0 END) AS nouveaux,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS decedes,
                    SUM(CASE WHEN TRIM(COALESCE(statut_eleve,'')) = '' THEN 1 ELSE 0 END) AS sansStatut
                FROM eleves
                WHERE codeEtablissement = ?
                """.trimIndent(), arrayOf(code.toString())
            ).use { c ->
                if (c.moveToFirst()) {
                    // Column indexes follow the SELECT order, so an aggregate added to the query
                    // has to be read here at its own index.
                    total      = c.getInt(0); filles       = c.getInt(1)
                    garcons    = c.getInt(2); passants     = c.getInt(3)
                    redoublants= c.getInt(4); abandons     = c.getInt(5)
                    transferts = c.getInt(6); nouveaux     = c.getInt(7)
                    decedes    = c.getInt(8)
                    sansStatut = c.getInt(9)
                }
            }

            // Requête 2 : tout en une seule passe groupée
            db.rawQuery(
                """
                SELECT
                    LOWER(TRIM(COALESCE(niveau,'?'))) AS niveau,
                    COUNT(*) AS total,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'PASSANT%' THEN 1 ELSE 0 END) AS passants,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'REDOUBLANT%' THEN 1 ELSE 0 END) AS redoublants,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS decedes,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'NOUVEAU%' THEN 1 ELSE 0 END) AS nouveaux,
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(statut_eleve,''))) LIKE 'TRANSFER%' THEN 1 ELSE 0 END) AS transferts,
                    -- Indicateur filles / garcons : eleves PRESENTS uniquement
                    SUM(CASE WHEN UPPER(TRIM(COALESCE(sexe,''))) LIKE 'F%'
                              AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'ABANDON%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'TRANSFER%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS filles,
                    SUM(CASE WHEN (UPPER(TRIM(COALESCE(sexe,''))) LIKE 'M%'
                              OR UPPER(TRIM(COALESCE(sexe,''))) LIKE 'G%')
                              AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'ABANDON%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'TRANSFER%' AND UPPER(TRIM(COALESCE(statut_eleve,''))) NOT LIKE 'DECEDE%' THEN 1 ELSE 0 END) AS garcons
                FROM eleves
                WHERE codeEtablissement = ?
                GROUP BY LOWER(TRIM(niveau))
                """.trimIndent(), arrayOf(code.toString())
            ).use { c ->
                while (c.moveToNext()) {
                    // Query 2 groups by the trimmed, lowercased niveau, so ' T6' and 't6' share
                    // the t6 entry, and a NULL niveau forms its own group that the SELECT labels
                    // '?'. getOrPut appends levels outside t6 to t9 after them. Unlike query 1,
                    // the per-class total uses COUNT(*) and so includes ABANDON, TRANSFER and
                    // DECEDE pupils, while filles and garcons still leave them out.
                    val niv = c.getString(0) ?: "?"
                    val arr = mapClasses.getOrPut(niv) { IntArray(8) }
                    // Cursor columns 1 to 8 fill array slots 0 to 7 in the layout order given
                    // above.
                    arr[0] = c.getInt(1); arr[1] = c.getInt(2); arr[2] = c.getInt(3)
                    arr[3] = c.getInt(4)
                    arr[4] = c.getInt(5); arr[5] = c.getInt(6); arr[6] = c.getInt(7)
                    arr[7] = c.getInt(8)
                }
            }
        }

        // Slots are passed to ClasseStat by position, slot 0 first, and map keeps the insertion
        // order of mapClasses.
        val parClasseList = mapClasses.map { (niv, arr) ->
            ClasseStat(niv, arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7])
        }

        // sexeNonRenseigne is the present students whose sexe starts with neither F nor M/G.
        // Example: total 10, filles 4, garcons 5 gives 1.
        return DashboardStats(
            code = code, etablissement = etablissement,
            total = total, filles = filles, garcons = garcons,
            sexeNonRenseigne = (total - filles - garcons),
            passants = passants, redoublants = redoublants,
            abandons = abandons, transferts = transferts,
            nouveaux = nouveaux, decedes = decedes,
            sansDecision = sansStatut,
            parClasse = parClasseList
        )
    }

    /**
     * Performs the same row update as updateEleveOffline except that a_sync is set to 0. The
     * change is therefore not queued for getElevesASync, and any pending flag the row had is
     * cleared.
     */
    fun updateEleveCache(
        instanceid: String,
        nom: String?,
        prenom: String?,
        nomMere: String?,
        niveau: String?,
        statut: String?,
        examens5: Boolean?,
        dateNaissance: String? = null,
        contact: String? = null
    ) {
        writableDatabase.use { db ->
            val values = ContentValues().apply {
                put("nom", nom)
                put("prenom", prenom)
                put("nom_mere", nomMere)
                put("niveau", niveau)
                // statut is stored uppercased, so 'nouveau' becomes 'NOUVEAU'. A null statut
                // writes SQL NULL.
                put("statut_eleve", statut?.uppercase())
                // dateNaissance and contact are written only when given, so null keeps the stored
                // value. A null nom, prenom, nomMere, niveau or examens5, by contrast, overwrites
                // the column with NULL.
                if (dateNaissance != null) put("date_naissance", dateNaissance)
                if (contact != null) put("contact_recepteur", contact)
                put("a_sync", 0)
                val v = boolVersInt(examens5); if (v == null) putNull("a_fait_5_examens") else put("a_fait_5_examens", v)
            }
            db.update("eleves", values, "instanceid=?", arrayOf(instanceid))
        }
    }

    fun updateEleveOffline(
        instanceid: String,
        nom: String?,
        prenom: String?,
        nomMere: String?,
        niveau: String?,
        statut: String?,
        examens5: Boolean?,
        dateNaissance: String? = null,
        contact: String? = null
    ) {
        writableDatabase.use { db ->
            val values = ContentValues().apply {
                put("nom", nom)
                put("prenom", prenom)
                put("nom_mere", nomMere)
                put("niveau", niveau)
                put("statut_eleve", statut?.uppercase())
                if (dateNaissance != null) put("date_naissance", dateNaissance)
                if (contact != null) put("contact_recepteur", contact)
                // Setting a_sync to 1 queues the row: insertEleves no longer overwrites it, and
                // getElevesASync returns it until markAsSynced runs.
                put("a_sync", 1)
                val v = boolVersInt(examens5); if (v == null) putNull("a_fait_5_examens") else put("a_fait_5_examens", v)
            }
            // If no row has this instanceid, update changes nothing and nothing is queued.
            db.update("eleves", values, "instanceid=?", arrayOf(instanceid))
        }
    }

    /**
     * Only identity, names, niveau, statut, birth date, contact and the exam flag are read. sexe,
     * codeEtablissement and photo are not copied from the row into the returned Donnees.
     */
    fun getElevesASync(): List<Donnees> {
        val list = mutableListOf<Donnees>()
        readableDatabase.use { db ->
            db.rawQuery("SELECT * FROM eleves WHERE a_sync=1", null).use { c ->
                while (c.moveToNext()) {
                    val iEx = c.getColumnIndexOrThrow("a_fait_5_examens")
                    list.add(
                        Donnees(
                            instanceid = c.getString(c.getColumnIndexOrThrow("instanceid")),
                            nom = c.getString(c.getColumnIndexOrThrow("nom")),
                            prenom = c.getString(c.getColumnIndexOrThrow("prenom")),
                            nom_mere = c.getString(c.getColumnIndexOrThrow("nom_mere")),
                            niveau = c.getString(c.getColumnIndexOrThrow("niveau")),
                            statut_eleve = c.getString(c.getColumnIndexOrThrow("statut_eleve")),
                            date_naissance = c.getStringSafe("date_naissance"),
                            contact_recepteur = c.getStringSafe("contact_recepteur"),
                            a_fait_5_examens = if (c.isNull(iEx)) null else c.getInt(iEx) == 1
                        )
                    )
                }
            }
        }
        return list
    }

    fun markAsSynced(instanceid: String) {
        writableDatabase.use { db ->
            val values = ContentValues().apply { put("a_sync", 0) }
            // Clears the pending flag of one pupil without touching its data, which lets the next
            // insertEleves overwrite that pupil again.
            db.update("eleves", values, "instanceid=?", arrayOf(instanceid))
        }
    }

    /**
     * Returns null when no school has this code. Otherwise only dren, cisco, zap and etablissement
     * are copied from the row into the result.
     */
    fun getEtablissement(code: Long): Donnees? {
        return readableDatabase.use { db ->
            db.rawQuery("SELECT * FROM etablissements WHERE codeEtablissement=?", arrayOf(code.toString()))
                .use { c ->
                    if (c.moveToFirst()) Donnees(
                        instanceid = "",
                        dren = c.getString(c.getColumnIndexOrThrow("dren")),
                        cisco = c.getString(c.getColumnIndexOrThrow("cisco")),
                        zap = c.getString(c.getColumnIndexOrThrow("zap")),
                        etablissement = c.getString(c.getColumnIndexOrThrow("etablissement"))
                    ) else null
                }
        }
    }
}
