/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * looking them up by id. The inflate methods build the view tree from that layout, optionally add
 * it to a parent, then pass its root to bind. bind looks up each required id under the root in a
 * fixed order and either builds the binding from all found views or throws on the first missing
 * one. A binding keeps no state beyond the view references it is given, and none of them change
 * after construction.
 */
package com.example.eager26.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eager26.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * The constructor is private and bind is the only caller, reached only after every lookup has
 * passed its null check, so every instance has all of its view fields set.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed to LinearLayout
   * because bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and assigned once in the constructor, and bind never builds a
   * binding while any of these views is missing, so callers can use them without null checks.
   */
  @NonNull
  public final MaterialCardView btnDashboard;

  @NonNull
  public final MaterialCardView cardClasses;

  @NonNull
  public final MaterialCardView cardInfo;

  @NonNull
  public final Chip chipCisco;

  @NonNull
  public final Chip chipDren;

  @NonNull
  public final Chip chipZap;

  /**
   * chipsInfo and the three chips before it are each looked up by their own id from the root, so
   * bind does not check how they are nested in the layout.
   */
  @NonNull
  public final ChipGroup chipsInfo;

  @NonNull
  public final EditText editCode;

  @NonNull
  public final EditText editRecherche;

  @NonNull
  public final LinearLayout etabDetails;

  @NonNull
  public final LinearLayout etabHeaderRow;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final LinearLayout listHeader;

  /**
   * The pill views come in pairs, a LinearLayout and a TextView whose id ends in Text; each half
   * is found separately from the root, and either one missing makes bind fail.
   */
  @NonNull
  public final LinearLayout pillAbandons;

  @NonNull
  public final TextView pillAbandonsText;

  @NonNull
  public final LinearLayout pillDecedes;

  @NonNull
  public final TextView pillDecedesText;

  @NonNull
  public final LinearLayout pillNouveaux;

  @NonNull
  public final TextView pillNouveauxText;

  @NonNull
  public final LinearLayout pillPassants;

  @NonNull
  public final TextView pillPassantsText;

  @NonNull
  public final LinearLayout pillRedoublants;

  @NonNull
  public final TextView pillRedoublantsText;

  @NonNull
  public final LinearLayout pillTransferts;

  @NonNull
  public final TextView pillTransfertsText;

  /**
   * bind only finds this RecyclerView and stores it; nothing here sets its adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView recyclerEleves;

  @NonNull
  public final LinearLayout statsPanel;

  /**
   * The tab views form four triples, a LinearLayout with Count and Title TextViews, each looked up
   * by its own id; adding a fifth tab means a field, parameter, assignment, lookup block and
   * constructor argument for each of its three views.
   */
  @NonNull
  public final LinearLayout tabT6;

  @NonNull
  public final TextView tabT6Count;

  @NonNull
  public final TextView tabT6Title;

  @NonNull
  public final LinearLayout tabT7;

  @NonNull
  public final TextView tabT7Count;

  @NonNull
  public final TextView tabT7Title;

  @NonNull
  public final LinearLayout tabT8;

  @NonNull
  public final TextView tabT8Count;

  @NonNull
  public final TextView tabT8Title;

  @NonNull
  public final LinearLayout tabT9;

  @NonNull
  public final TextView tabT9Count;

  @NonNull
  public final TextView tabT9Title;

  /**
   * These TextViews are matched by id alone; a view with one of these ids but of another class
   * causes a ClassCastException at the assignment in bind, not the missing-view error.
   */
  @NonNull
  public final TextView textCheck;

  @NonNull
  public final TextView textChevron;

  @NonNull
  public final TextView textEtab;

  @NonNull
  public final TextView textFillesNum;

  @NonNull
  public final TextView textFillesPct;

  @NonNull
  public final TextView textGarconsNum;

  @NonNull
  public final TextView textListeCount;

  @NonNull
  public final TextView textListeTitre;

  @NonNull
  public final TextView textLock;

  @NonNull
  public final TextView textTotalEtab;

  /**
   * The parameter order must match the argument list in bind exactly; many parameters share the
   * types TextView and LinearLayout, so two swapped arguments would compile and silently bind the
   * wrong views.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView btnDashboard, @NonNull MaterialCardView cardClasses,
      @NonNull MaterialCardView cardInfo, @NonNull Chip chipCisco, @NonNull Chip chipDren,
      @NonNull Chip chipZap, @NonNull ChipGroup chipsInfo, @NonNull EditText editCode,
      @NonNull EditText editRecherche, @NonNull LinearLayout etabDetails,
      @NonNull LinearLayout etabHeaderRow, @NonNull LinearLayout headerBar,
      @NonNull ImageView imgLogo, @NonNull LinearLayout listHeader, @NonNull LinearLayout pillAbandons,
      @NonNull TextView pillAbandonsText, @NonNull LinearLayout pillDecedes,
      @NonNull TextView pillDecedesText, @NonNull LinearLayout pillNouveaux,
      @NonNull TextView pillNouveauxText, @NonNull LinearLayout pillPassants,
      @NonNull TextView pillPassantsText, @NonNull LinearLayout pillRedoublants,
      @NonNull TextView pillRedoublantsText, @NonNull LinearLayout pillTransferts,
      @NonNull TextView pillTransfertsText, @NonNull RecyclerView recyclerEleves,
      @NonNull LinearLayout statsPanel, @NonNull LinearLayout tabT6, @NonNull TextView tabT6Count,
      @NonNull TextView tabT6Title, @NonNull LinearLayout tabT7, @NonNull TextView tabT7Count,
      @NonNull TextView tabT7Title, @NonNull LinearLayout tabT8, @NonNull TextView tabT8Count,
      @NonNull TextView tabT8Title, @NonNull LinearLayout tabT9, @NonNull TextView tabT9Count,
      @NonNull TextView tabT9Title, @NonNull TextView textCheck, @NonNull TextView textChevron,
      @NonNull TextView textEtab, @NonNull TextView textFillesNum, @NonNull TextView textFillesPct,
      @NonNull TextView textGarconsNum, @NonNull TextView textListeCount,
      @NonNull TextView textListeTitre, @NonNull TextView textLock, @NonNull TextView textTotalEtab) {
    // Plain stores with no checks, because bind has already rejected any null view before calling
    // this constructor.
    this.rootView = rootView;
    this.btnDashboard = btnDashboard;
    this.cardClasses = cardClasses;
    this.cardInfo = cardInfo;
    this.chipCisco = chipCisco;
    this.chipDren = chipDren;
    this.chipZap = chipZap;
    this.chipsInfo = chipsInfo;
    this.editCode = editCode;
    this.editRecherche = editRecherche;
    this.etabDetails = etabDetails;
    this.etabHeaderRow = etabHeaderRow;
    this.headerBar = headerBar;
    this.imgLogo = imgLogo;
    this.listHeader = listHeader;
    this.pillAbandons = pillAbandons;
    this.pillAbandonsText = pillAbandonsText;
    this.pillDecedes = pillDecedes;
    this.pillDecedesText = pillDecedesText;
    this.pillNouveaux = pillNouveaux;
    this.pillNouveauxText = pillNouveauxText;
    this.pillPassants = pillPassants;
    this.pillPassantsText = pillPassantsText;
    this.pillRedoublants = pillRedoublants;
    this.pillRedoublantsText = pillRedoublantsText;
    this.pillTransferts = pillTransferts;
    this.pillTransfertsText = pillTransfertsText;
    this.recyclerEleves = recyclerEleves;
    this.statsPanel = statsPanel;
    this.tabT6 = tabT6;
    this.tabT6Count = tabT6Count;
    this.tabT6Title = tabT6Title;
    this.tabT7 = tabT7;
    this.tabT7Count = tabT7Count;
    this.tabT7Title = tabT7Title;
    this.tabT8 = tabT8;
    this.tabT8Count = tabT8Count;
    this.tabT8Title = tabT8Title;
    this.tabT9 = tabT9;
    this.tabT9Count = tabT9Count;
    this.tabT9Title = tabT9Title;
    this.textCheck = textCheck;
    this.textChevron = textChevron;
    this.textEtab = textEtab;
    this.textFillesNum = textFillesNum;
    this.textFillesPct = textFillesPct;
    this.textGarconsNum = textGarconsNum;
    this.textListeCount = textListeCount;
    this.textListeTitre = textListeTitre;
    this.textLock = textLock;
    this.textTotalEtab = textTotalEtab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so the root gets LayoutParams suited to it, but never attaches here; with
    // attach set to true the inflater would return the parent instead of the layout's own root,
    // and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation so the returned binding always wraps the
      // layout's root, attached or not.
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same checks as any other view passed to bind, so
    // a layout lacking one of these ids fails here.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id, reported below.
    int id;
    // The block ends in a return, so control reaches the code after it only through one of the
    // breaks, and id then still holds the id of the lookup that failed.
    missingId: {
      // Checks run in this fixed order, so only the first missing id is reported; if cardInfo and
      // textLock were both absent, the message would name cardInfo and the textLock check would
      // never run.
      id = R.id.btnDashboard;
      // The generic lookup casts to the type of the variable it is assigned to, which is why each
      // local is declared with the exact view class the field needs.
      MaterialCardView btnDashboard = ViewBindings.findChildViewById(rootView, id);
      if (btnDashboard == null) {
        break missingId;
      }

      id = R.id.cardClasses;
      MaterialCardView cardClasses = ViewBindings.findChildViewById(rootView, id);
      if (cardClasses == null) {
        break missingId;
      }

      id = R.id.cardInfo;
      MaterialCardView cardInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardInfo == null) {
        break missingId;
      }

      id = R.id.chipCisco;
      Chip chipCisco = ViewBindings.findChildViewById(rootView, id);
      if (chipCisco == null) {
        break missingId;
      }

      id = R.id.chipDren;
      Chip chipDren = ViewBindings.findChildViewById(rootView, id);
      if (chipDren == null) {
        break missingId;
      }

      id = R.id.chipZap;
      Chip chipZap = ViewBindings.findChildViewById(rootView, id);
      if (chipZap == null) {
        break missingId;
      }

      id = R.id.chipsInfo;
      ChipGroup chipsInfo = ViewBindings.findChildViewById(rootView, id);
      if (chipsInfo == null) {
        break missingId;
      }

      id = R.id.editCode;
      EditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.editRecherche;
      EditText editRecherche = ViewBindings.findChildViewById(rootView, id);
      if (editRecherche == null) {
        break missingId;
      }

      id = R.id.etabDetails;
      LinearLayout etabDetails = ViewBindings.findChildViewById(rootView, id);
      if (etabDetails == null) {
        break missingId;
      }

      id = R.id.etabHeaderRow;
      LinearLayout etabHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (etabHeaderRow == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.listHeader;
      LinearLayout listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.pillAbandons;
      LinearLayout pillAbandons = ViewBindings.findChildViewById(rootView, id);
      if (pillAbandons == null) {
        break missingId;
      }

      id = R.id.pillAbandonsText;
      TextView pillAbandonsText = ViewBindings.findChildViewById(rootView, id);
      if (pillAbandonsText == null) {
        break missingId;
      }

      id = R.id.pillDecedes;
      LinearLayout pillDecedes = ViewBindings.findChildViewById(rootView, id);
      if (pillDecedes == null) {
        break missingId;
      }

      id = R.id.pillDecedesText;
      TextView pillDecedesText = ViewBindings.findChildViewById(rootView, id);
      if (pillDecedesText == null) {
        break missingId;
      }

      id = R.id.pillNouveaux;
      LinearLayout pillNouveaux = ViewBindings.findChildViewById(rootView, id);
      if (pillNouveaux == null) {
        break missingId;
      }

      id = R.id.pillNouveauxText;
      TextView pillNouveauxText = ViewBindings.findChildViewById(rootView, id);
      if (pillNouveauxText == null) {
        break missingId;
      }

      id = R.id.pillPassants;
      LinearLayout pillPassants = ViewBindings.findChildViewById(rootView, id);
      if (pillPassants == null) {
        break missingId;
      }

      id = R.id.pillPassantsText;
      TextView pillPassantsText = ViewBindings.findChildViewById(rootView, id);
      if (pillPassantsText == null) {
        break missingId;
      }

      id = R.id.pillRedoublants;
      LinearLayout pillRedoublants = ViewBindings.findChildViewById(rootView, id);
      if (pillRedoublants == null) {
        break missingId;
      }

      id = R.id.pillRedoublantsText;
      TextView pillRedoublantsText = ViewBindings.findChildViewById(rootView, id);
      if (pillRedoublantsText == null) {
        break missingId;
      }

      id = R.id.pillTransferts;
      LinearLayout pillTransferts = ViewBindings.findChildViewById(rootView, id);
      if (pillTransferts == null) {
        break missingId;
      }

      id = R.id.pillTransfertsText;
      TextView pillTransfertsText = ViewBindings.findChildViewById(rootView, id);
      if (pillTransfertsText == null) {
        break missingId;
      }

      // A RecyclerView from a different package under this id would fail the cast at this
      // assignment rather than give a missing-view error.
      id = R.id.recyclerEleves;
      RecyclerView recyclerEleves = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEleves == null) {
        break missingId;
      }

      id = R.id.statsPanel;
      LinearLayout statsPanel = ViewBindings.findChildViewById(rootView, id);
      if (statsPanel == null) {
        break missingId;
      }

      id = R.id.tabT6;
      LinearLayout tabT6 = ViewBindings.findChildViewById(rootView, id);
      if (tabT6 == null) {
        break missingId;
      }

      id = R.id.tabT6Count;
      TextView tabT6Count = ViewBindings.findChildViewById(rootView, id);
      if (tabT6Count == null) {
        break missingId;
      }

      id = R.id.tabT6Title;
      TextView tabT6Title = ViewBindings.findChildViewById(rootView, id);
      if (tabT6Title == null) {
        break missingId;
      }

      id = R.id.tabT7;
      LinearLayout tabT7 = ViewBindings.findChildViewById(rootView, id);
      if (tabT7 == null) {
        break missingId;
      }

      id = R.id.tabT7Count;
      TextView tabT7Count = ViewBindings.findChildViewById(rootView, id);
      if (tabT7Count == null) {
        break missingId;
      }

      id = R.id.tabT7Title;
      TextView tabT7Title = ViewBindings.findChildViewById(rootView, id);
      if (tabT7Title == null) {
        break missingId;
      }

      id = R.id.tabT8;
      LinearLayout tabT8 = ViewBindings.findChildViewById(rootView, id);
      if (tabT8 == null) {
        break missingId;
      }

      id = R.id.tabT8Count;
      TextView tabT8Count = ViewBindings.findChildViewById(rootView, id);
      if (tabT8Count == null) {
        break missingId;
      }

      id = R.id.tabT8Title;
      TextView tabT8Title = ViewBindings.findChildViewById(rootView, id);
      if (tabT8Title == null) {
        break missingId;
      }

      id = R.id.tabT9;
      LinearLayout tabT9 = ViewBindings.findChildViewById(rootView, id);
      if (tabT9 == null) {
        break missingId;
      }

      id = R.id.tabT9Count;
      TextView tabT9Count = ViewBindings.findChildViewById(rootView, id);
      if (tabT9Count == null) {
        break missingId;
      }

      id = R.id.tabT9Title;
      TextView tabT9Title = ViewBindings.findChildViewById(rootView, id);
      if (tabT9Title == null) {
        break missingId;
      }

      id = R.id.textCheck;
      TextView textCheck = ViewBindings.findChildViewById(rootView, id);
      if (textCheck == null) {
        break missingId;
      }

      id = R.id.textChevron;
      TextView textChevron = ViewBindings.findChildViewById(rootView, id);
      if (textChevron == null) {
        break missingId;
      }

      id = R.id.textEtab;
      TextView textEtab = ViewBindings.findChildViewById(rootView, id);
      if (textEtab == null) {
        break missingId;
      }

      id = R.id.textFillesNum;
      TextView textFillesNum = ViewBindings.findChildViewById(rootView, id);
      if (textFillesNum == null) {
        break missingId;
      }

      id = R.id.textFillesPct;
      TextView textFillesPct = ViewBindings.findChildViewById(rootView, id);
      if (textFillesPct == null) {
        break missingId;
      }

      id = R.id.textGarconsNum;
      TextView textGarconsNum = ViewBindings.findChildViewById(rootView, id);
      if (textGarconsNum == null) {
        break missingId;
      }

      id = R.id.textListeCount;
      TextView textListeCount = ViewBindings.findChildViewById(rootView, id);
      if (textListeCount == null) {
        break missingId;
      }

      id = R.id.textListeTitre;
      TextView textListeTitre = ViewBindings.findChildViewById(rootView, id);
      if (textListeTitre == null) {
        break missingId;
      }

      id = R.id.textLock;
      TextView textLock = ViewBindings.findChildViewById(rootView, id);
      if (textLock == null) {
        break missingId;
      }

      // The last lookup; getting past its check means all required views were found and
      // construction cannot fail on a null.
      id = R.id.textTotalEtab;
      TextView textTotalEtab = ViewBindings.findChildViewById(rootView, id);
      if (textTotalEtab == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a tree whose root is another type throws a
      // ClassCastException here even when every child id was found.
      return new ActivityMainBinding((LinearLayout) rootView, btnDashboard, cardClasses, cardInfo,
          chipCisco, chipDren, chipZap, chipsInfo, editCode, editRecherche, etabDetails,
          etabHeaderRow, headerBar, imgLogo, listHeader, pillAbandons, pillAbandonsText,
          pillDecedes, pillDecedesText, pillNouveaux, pillNouveauxText, pillPassants,
          pillPassantsText, pillRedoublants, pillRedoublantsText, pillTransferts,
          pillTransfertsText, recyclerEleves, statsPanel, tabT6, tabT6Count, tabT6Title, tabT7,
          tabT7Count, tabT7Title, tabT8, tabT8Count, tabT8Title, tabT9, tabT9Count, tabT9Title,
          textCheck, textChevron, textEtab, textFillesNum, textFillesPct, textGarconsNum,
          textListeCount, textListeTitre, textLock, textTotalEtab);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message shows a readable name, and throws Resources.NotFoundException if the id
    // is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException with that name, not as a null return,
    // so callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
