/*
 * Shows a list of Donnees records as rows of a RecyclerView and styles each row by its
 * statut_eleve value. Rows get a circular photo from the server or a grey placeholder, plus a
 * colour scheme picked by status prefix. Tapping the menu button passes the row's record to
 * onEditEleve. updateEleve and updateStatut change fields of records in the shared list in place,
 * matched by instanceid, then ask for that one row to be redrawn.
 */
package com.example.eager26

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.eager26.databinding.ItemEleveBinding
import com.example.eager26.model.Donnees
import com.example.eager26.network.RetrofitClient

class EleveAdapter(
    private val list: List<Donnees>,
    private val onEditEleve: (Donnees) -> Unit
) : RecyclerView.Adapter<EleveAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemEleveBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemEleveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val e = list[position]
        val b = holder.binding

        // A null name field is shown as "-".
        b.txtNom.text = e.nom ?: "-"
        b.txtPrenom.text = e.prenom ?: "-"
        b.txtNomMere.text = e.nom_mere ?: "-"

        // --- PHOTO GLIDE ---
        val cheminPhoto = e.photo_jeune_fille
        // The stored path is appended to the server's image base URL as-is, without encoding.
        if (!cheminPhoto.isNullOrEmpty()) {
            val fullUrl = "${RetrofitClient.BASE_URL}/images/PHOTO_JEUNE_FILLE/$cheminPhoto"
            Glide.with(holder.itemView.context)
                .load(fullUrl)
                .circleCrop()
                .into(b.imgMiniature)
        } else {
            // The holder may be recycled, so clearing cancels any pending load and stops a
            // previous record's photo from showing here.
            Glide.with(holder.itemView.context).clear(b.imgMiniature)
            b.imgMiniature.setBackgroundColor(Color.parseColor("#E0E0E0"))
        }

        // --- INITIALISATION VISUELLE ---
        b.txtBadge.visibility = View.GONE
        // Every view property that a branch below changes must be reset or set by every branch,
        // because recycled holders keep the last row's styling.
        b.txtStatut.visibility = View.GONE

        // Trimmed and upper-cased so " passant " matches "PASSANT"; a null status becomes "" and
        // falls to the default branch.
        val statut = e.statut_eleve?.trim()?.uppercase() ?: ""

        // ── LOGIQUE DES COULEURS DE SYNTHÈSE ──────────────────

        when {
            // PASSANT : VERT
            statut.startsWith("PASSANT") -> {
                // The branches are tested in order and the first matching prefix wins, so "PASSANT
                // EN 2E" is styled green.
                appliquerStyle(b, statut, "#00C853", "#085041", "#0F6E56", "#E1F5EE", "#085041")
                b.layoutItem.alpha = 1f
            }
            // REDOUBLANT : ROUGE
            statut.startsWith("REDOUBLANT") -> {
                appliquerStyle(b, statut, "#D50000", "#791F1F", "#A32D2D", "#FCEBEB", "#791F1F")
                b.layoutItem.alpha = 1f
            }
            // ABANDON : GRIS (Transparence 0.6)
            statut.startsWith("ABANDON") -> {
                appliquerStyle(b, statut, "#9E9E9E", "#444441", "#5F5E5A", "#F1EFE8", "#444441")
                b.layoutItem.alpha = 0.6f
            }
            // TRANSFERT : ORANGE
            statut.startsWith("TRANSFER") -> {
                // The "TRANSFER" prefix matches "TRANSFERT" and any other status beginning with
                // those letters.
                appliquerStyle(b, statut, "#FF6D00", "#633806", "#854F0B", "#FAEEDA", "#633806")
                b.layoutItem.alpha = 1f
            }
            // DÉCÉDÉ : NOIR
            statut.startsWith("DECEDE") -> {
                b.viewStatut.setBackgroundColor(Color.parseColor("#212121"))
                b.txtStatut.visibility = View.VISIBLE
                // The label is this fixed text, not the stored status as in appliquerStyle.
                b.txtStatut.text = "DÉCÉDÉ"
                b.txtStatut.setTextColor(Color.parseColor("#212121"))
                b.txtStatut.background.setTint(Color.parseColor("#E8E8E8"))
                b.txtNom.setTextColor(Color.parseColor("#9E9E9E"))
                b.txtPrenom.setTextColor(Color.parseColor("#9E9E9E"))
                b.txtNomMere.setTextColor(Color.parseColor("#BDBDBD"))
                b.layoutItem.alpha = 1f
            }
            // NOUVEAU : BLEU
            statut.startsWith("NOUVEAU") -> {
                b.viewStatut.setBackgroundColor(Color.parseColor("#1976D2"))
                b.txtNom.setTextColor(Color.parseColor("#185FA5"))
                b.txtPrenom.setTextColor(Color.parseColor("#378ADD"))
                b.txtNomMere.setTextColor(Color.parseColor("#888780"))
                b.txtBadge.visibility = View.VISIBLE
                b.layoutItem.alpha = 1f

                // Animation clignotante pour le badge
                b.txtBadge.animate().alpha(0.5f).setDuration(700).withEndAction {
                    // Fades to half opacity over 700 ms, then back to full over 700 ms, once per
                    // bind rather than in a loop.
                    b.txtBadge.animate().alpha(1f).setDuration(700).start()
                }.start()
            }
            // PAR DÉFAUT : GRIS CLAIR
            else -> {
                // Reached for an empty status or any status matching none of the prefixes above.
                b.viewStatut.setBackgroundColor(Color.parseColor("#E0E0E0"))
                b.txtNom.setTextColor(Color.parseColor("#333333"))
                b.txtPrenom.setTextColor(Color.parseColor("#555555"))
                b.txtNomMere.setTextColor(Color.parseColor("#777777"))
                b.layoutItem.alpha = 1f
            }
        }

        // Set again on every bind so the click hands over the record now in this row.
        b.btnMenu.setOnClickListener { onEditEleve(e) }
    }

    // Fonction utilitaire pour appliquer les couleurs d'un statut
    private fun appliquerStyle(b: ItemEleveBinding, statut: String, barre: String, nom: String, prenom: String, badgeFond: String, badgeTexte: String) {
        // The mother's name colour is always #888780, whatever status colours are passed in.
        b.viewStatut.setBackgroundColor(Color.parseColor(barre))
        b.txtNom.setTextColor(Color.parseColor(nom))
        b.txtPrenom.setTextColor(Color.parseColor(prenom))
        b.txtNomMere.setTextColor(Color.parseColor("#888780"))

        // Shows the full normalized status, so a suffix after the matched prefix appears in the
        // badge.
        b.txtStatut.text = statut
        b.txtStatut.setTextColor(Color.parseColor(badgeTexte))
        b.txtStatut.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(badgeFond)))
        b.txtStatut.visibility = View.VISIBLE
    }

    override fun getItemCount() = list.size

    fun updateEleve(instanceid: String, nom: String?, prenom: String?, nomMere: String?, statut: String?) {
        // Only the first record with this instanceid is changed; an unknown id does nothing.
        val index = list.indexOfFirst { it.instanceid == instanceid }
        if (index != -1) {
            list[index].nom = nom
            list[index].prenom = prenom
            list[index].nom_mere = nomMere
            // The name fields are overwritten even with null, but a null or blank status keeps the
            // existing one.
            if (!statut.isNullOrBlank()) list[index].statut_eleve = statut.uppercase()
            // Rebinds only this row, which reapplies the status styling.
            notifyItemChanged(index)
        }
    }

    fun updateStatut(instanceid: String, statut: String?) {
        val index = list.indexOfFirst { it.instanceid == instanceid }
        if (index != -1) {
            // A null statut clears the status, so the row falls back to the default grey style.
            list[index].statut_eleve = statut?.uppercase()
            notifyItemChanged(index)
        }
    }
}
