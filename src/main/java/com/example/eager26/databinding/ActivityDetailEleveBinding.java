/*
 * Holds typed references to the views of the activity_detail_eleve layout, so callers reach them
 * without repeated lookups. Callers get an instance from inflate, which inflates the layout and
 * hands its root to bind, or from bind on a view already inflated. bind resolves each required
 * child by ID and stops at the first one absent. All view fields are final and set once in the
 * private constructor.
 */
package com.example.eager26.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eager26.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityDetailEleveBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it receives to LinearLayout
   * before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final MaterialButton btnReprendrePhoto;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final EditText editClasse;

  @NonNull
  public final EditText editContact;

  @NonNull
  public final EditText editDate;

  @NonNull
  public final EditText editNom;

  @NonNull
  public final EditText editNomMere;

  @NonNull
  public final EditText editPrenom;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageView imagePhoto;

  @NonNull
  public final Spinner spinnerDecision;

  @NonNull
  public final TextView textBadgeNouveau;

  @NonNull
  public final TextView textErreurDecision;

  @NonNull
  public final TextView textExamens5;

  @NonNull
  public final TextView textSubtitle;

  /**
   * Private, so instances come only from bind, which passes the constructor nothing until every
   * lookup has returned a non-null view.
   */
  private ActivityDetailEleveBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull MaterialButton btnReprendrePhoto, @NonNull MaterialButton btnSave,
      @NonNull EditText editClasse, @NonNull EditText editContact, @NonNull EditText editDate,
      @NonNull EditText editNom, @NonNull EditText editNomMere, @NonNull EditText editPrenom,
      @NonNull LinearLayout headerBar, @NonNull ImageView imagePhoto,
      @NonNull Spinner spinnerDecision, @NonNull TextView textBadgeNouveau,
      @NonNull TextView textErreurDecision, @NonNull TextView textExamens5,
      @NonNull TextView textSubtitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnReprendrePhoto = btnReprendrePhoto;
    this.btnSave = btnSave;
    this.editClasse = editClasse;
    this.editContact = editContact;
    this.editDate = editDate;
    this.editNom = editNom;
    this.editNomMere = editNomMere;
    this.editPrenom = editPrenom;
    this.headerBar = headerBar;
    this.imagePhoto = imagePhoto;
    this.spinnerDecision = spinnerDecision;
    this.textBadgeNouveau = textBadgeNouveau;
    this.textErreurDecision = textErreurDecision;
    this.textExamens5 = textExamens5;
    this.textSubtitle = textSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailEleveBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the caller gets a detached view tree to attach
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailEleveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root rather than the parent; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_detail_eleve, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailEleveBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Lookups run in field order and each break jumps straight to the error path, so only the
    // first missing view is reported; if btnSave and editDate were both absent, the message would
    // name btnSave.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches below rootView, so a view is found only if it sits inside the
      // given root.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnReprendrePhoto;
      MaterialButton btnReprendrePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnReprendrePhoto == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.editClasse;
      EditText editClasse = ViewBindings.findChildViewById(rootView, id);
      if (editClasse == null) {
        break missingId;
      }

      id = R.id.editContact;
      EditText editContact = ViewBindings.findChildViewById(rootView, id);
      if (editContact == null) {
        break missingId;
      }

      id = R.id.editDate;
      EditText editDate = ViewBindings.findChildViewById(rootView, id);
      if (editDate == null) {
        break missingId;
      }

      id = R.id.editNom;
      EditText editNom = ViewBindings.findChildViewById(rootView, id);
      if (editNom == null) {
        break missingId;
      }

      id = R.id.editNomMere;
      EditText editNomMere = ViewBindings.findChildViewById(rootView, id);
      if (editNomMere == null) {
        break missingId;
      }

      id = R.id.editPrenom;
      EditText editPrenom = ViewBindings.findChildViewById(rootView, id);
      if (editPrenom == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.imagePhoto;
      ImageView imagePhoto = ViewBindings.findChildViewById(rootView, id);
      if (imagePhoto == null) {
        break missingId;
      }

      id = R.id.spinnerDecision;
      Spinner spinnerDecision = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDecision == null) {
        break missingId;
      }

      id = R.id.textBadgeNouveau;
      TextView textBadgeNouveau = ViewBindings.findChildViewById(rootView, id);
      if (textBadgeNouveau == null) {
        break missingId;
      }

      id = R.id.textErreurDecision;
      TextView textErreurDecision = ViewBindings.findChildViewById(rootView, id);
      if (textErreurDecision == null) {
        break missingId;
      }

      id = R.id.textExamens5;
      TextView textExamens5 = ViewBindings.findChildViewById(rootView, id);
      if (textExamens5 == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityDetailEleveBinding((LinearLayout) rootView, btnBack, btnReprendrePhoto,
          btnSave, editClasse, editContact, editDate, editNom, editNomMere, editPrenom, headerBar,
          imagePhoto, spinnerDecision, textBadgeNouveau, textErreurDecision, textExamens5,
          textSubtitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
