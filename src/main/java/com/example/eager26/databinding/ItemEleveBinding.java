/*
 * Wraps one inflated item_eleve layout, holding typed references to its card root and to the nine
 * child views found inside it. Both inflate methods build the view tree and then pass it to bind,
 * which looks up each child by ID in a fixed order. bind either returns a binding whose fields are
 * all non-null or throws, naming the first ID it could not find.
 */
package com.example.eager26.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eager26.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemEleveBinding implements ViewBinding {
  /**
   * Same object as cardEleve; both are set from the root view passed to bind.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView btnMenu;

  @NonNull
  public final MaterialCardView cardEleve;

  @NonNull
  public final ImageView imgMiniature;

  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final TextView txtBadge;

  @NonNull
  public final TextView txtNom;

  @NonNull
  public final TextView txtNomMere;

  @NonNull
  public final TextView txtPrenom;

  @NonNull
  public final TextView txtStatut;

  @NonNull
  public final View viewStatut;

  private ItemEleveBinding(@NonNull MaterialCardView rootView, @NonNull TextView btnMenu,
      @NonNull MaterialCardView cardEleve, @NonNull ImageView imgMiniature,
      @NonNull LinearLayout layoutItem, @NonNull TextView txtBadge, @NonNull TextView txtNom,
      @NonNull TextView txtNomMere, @NonNull TextView txtPrenom, @NonNull TextView txtStatut,
      @NonNull View viewStatut) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.cardEleve = cardEleve;
    this.imgMiniature = imgMiniature;
    this.layoutItem = layoutItem;
    this.txtBadge = txtBadge;
    this.txtNom = txtNom;
    this.txtNomMere = txtNomMere;
    this.txtPrenom = txtPrenom;
    this.txtStatut = txtStatut;
    this.viewStatut = viewStatut;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEleveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEleveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand afterwards, so passing attachToParent
    // true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.item_eleve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEleveBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break it still names the view that
    // was missing.
    int id;
    // Each break leaves this block and jumps to the throw below; only a complete lookup reaches
    // the return.
    missingId: {
      id = R.id.btnMenu;
      TextView btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      // The root is not searched for; it is cast directly, so a root of any other type throws
      // ClassCastException here.
      MaterialCardView cardEleve = (MaterialCardView) rootView;

      id = R.id.imgMiniature;
      ImageView imgMiniature = ViewBindings.findChildViewById(rootView, id);
      if (imgMiniature == null) {
        break missingId;
      }

      id = R.id.layoutItem;
      LinearLayout layoutItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutItem == null) {
        break missingId;
      }

      id = R.id.txtBadge;
      TextView txtBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtBadge == null) {
        break missingId;
      }

      id = R.id.txtNom;
      TextView txtNom = ViewBindings.findChildViewById(rootView, id);
      if (txtNom == null) {
        break missingId;
      }

      id = R.id.txtNomMere;
      TextView txtNomMere = ViewBindings.findChildViewById(rootView, id);
      if (txtNomMere == null) {
        break missingId;
      }

      id = R.id.txtPrenom;
      TextView txtPrenom = ViewBindings.findChildViewById(rootView, id);
      if (txtPrenom == null) {
        break missingId;
      }

      id = R.id.txtStatut;
      TextView txtStatut = ViewBindings.findChildViewById(rootView, id);
      if (txtStatut == null) {
        break missingId;
      }

      id = R.id.viewStatut;
      View viewStatut = ViewBindings.findChildViewById(rootView, id);
      if (viewStatut == null) {
        break missingId;
      }

      return new ItemEleveBinding((MaterialCardView) rootView, btnMenu, cardEleve, imgMiniature,
          layoutItem, txtBadge, txtNom, txtNomMere, txtPrenom, txtStatut, viewStatut);
    }
    // Turns the int ID into its resource name so the message shows a readable identifier instead
    // of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
