/*
 * Turns the dashboard layout into a holder of typed view references, so callers reach each view
 * through a field rather than looking it up by id. Either inflate method builds the view tree and
 * hands its root to bind. bind looks up 34 required children by id, stops at the first one it
 * cannot find, and throws a NullPointerException that names that id. Only when every lookup
 * succeeds is the holder built, with the layout's top view cast to LinearLayout as its root. All
 * fields are final and set once in the private constructor.
 */
package com.example.eager26.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eager26.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Implements the ViewBinding contract, so generic code can fetch the root view through getRoot
 * without knowing this class.
 */
public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; getRoot returns it, and bind fills it by casting the view it
   * is given.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bar chart from the MPAndroidChart library. bind finds it like any other view; this class does
   * not configure it.
   */
  @NonNull
  public final BarChart barClasses;

  @NonNull
  public final TextView btnAideAlerte;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final MaterialButton btnExportPdf;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final MaterialButton btnSync;

  /**
   * Material card view. Its contents are bound separately through textAlerte and btnAideAlerte.
   */
  @NonNull
  public final MaterialCardView cardAlerte;

  /**
   * First of six counter text views. Each has a matching row layout further down, such as
   * countAbandons with rowAbandons, so the two can be handled together.
   */
  @NonNull
  public final TextView countAbandons;

  @NonNull
  public final TextView countDecedes;

  @NonNull
  public final TextView countNouveaux;

  @NonNull
  public final TextView countPassants;

  @NonNull
  public final TextView countRedoublants;

  @NonNull
  public final TextView countTransferts;

  @NonNull
  public final LinearLayout headerBar;

  /**
   * Pie chart from the same chart library as barClasses.
   */
  @NonNull
  public final PieChart pieDecisions;

  @NonNull
  public final ProgressBar progressChecking;

  /**
   * First of seven row layouts. Six pair with the count fields above; rowSexeClasses has no
   * counter of its own.
   */
  @NonNull
  public final LinearLayout rowAbandons;

  @NonNull
  public final LinearLayout rowDecedes;

  @NonNull
  public final LinearLayout rowNouveaux;

  @NonNull
  public final LinearLayout rowPassants;

  @NonNull
  public final LinearLayout rowRedoublants;

  @NonNull
  public final LinearLayout rowSexeClasses;

  @NonNull
  public final LinearLayout rowTransferts;

  @NonNull
  public final TextView textAlerte;

  @NonNull
  public final TextView textAvancement;

  @NonNull
  public final TextView textFillesCount;

  @NonNull
  public final TextView textFillesPct;

  @NonNull
  public final TextView textGarconsCount;

  @NonNull
  public final TextView textGarconsPct;

  @NonNull
  public final TextView textSexeInfo;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTotalCount;

  @NonNull
  public final TextView textTotalSub;

  private ActivityDashboardBinding(@NonNull LinearLayout rootView, @NonNull BarChart barClasses,
      @NonNull TextView btnAideAlerte, @NonNull TextView btnBack, @NonNull MaterialButton btnExportPdf,
      @NonNull TextView btnRefresh, @NonNull MaterialButton btnSync,
      @NonNull MaterialCardView cardAlerte, @NonNull TextView countAbandons,
      @NonNull TextView countDecedes, @NonNull TextView countNouveaux,
      @NonNull TextView countPassants, @NonNull TextView countRedoublants,
      @NonNull TextView countTransferts, @NonNull LinearLayout headerBar,
      @NonNull PieChart pieDecisions, @NonNull ProgressBar progressChecking,
      @NonNull LinearLayout rowAbandons, @NonNull LinearLayout rowDecedes,
      @NonNull LinearLayout rowNouveaux, @NonNull LinearLayout rowPassants,
      @NonNull LinearLayout rowRedoublants, @NonNull LinearLayout rowSexeClasses,
      @NonNull LinearLayout rowTransferts, @NonNull TextView textAlerte,
      @NonNull TextView textAvancement, @NonNull TextView textFillesCount,
      @NonNull TextView textFillesPct, @NonNull TextView textGarconsCount,
      @NonNull TextView textGarconsPct, @NonNull TextView textSexeInfo,
      @NonNull TextView textSubtitle, @NonNull TextView textTitle, @NonNull TextView textTotalCount,
      @NonNull TextView textTotalSub) {
    this.rootView = rootView;
    this.barClasses = barClasses;
    this.btnAideAlerte = btnAideAlerte;
    this.btnBack = btnBack;
    this.btnExportPdf = btnExportPdf;
    this.btnRefresh = btnRefresh;
    this.btnSync = btnSync;
    this.cardAlerte = cardAlerte;
    this.countAbandons = countAbandons;
    this.countDecedes = countDecedes;
    this.countNouveaux = countNouveaux;
    this.countPassants = countPassants;
    this.countRedoublants = countRedoublants;
    this.countTransferts = countTransferts;
    this.headerBar = headerBar;
    this.pieDecisions = pieDecisions;
    this.progressChecking = progressChecking;
    this.rowAbandons = rowAbandons;
    this.rowDecedes = rowDecedes;
    this.rowNouveaux = rowNouveaux;
    this.rowPassants = rowPassants;
    this.rowRedoublants = rowRedoublants;
    this.rowSexeClasses = rowSexeClasses;
    this.rowTransferts = rowTransferts;
    this.textAlerte = textAlerte;
    this.textAvancement = textAvancement;
    this.textFillesCount = textFillesCount;
    this.textFillesPct = textFillesPct;
    this.textGarconsCount = textGarconsCount;
    this.textGarconsPct = textGarconsPct;
    this.textSexeInfo = textSexeInfo;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.textTotalCount = textTotalCount;
    this.textTotalSub = textTotalSub;
  }

  /**
   * Returns the same object that bind received, now typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent and false means the layout is inflated detached, without layout params
   * from any container.
   */
  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, even when the caller wants the view attached. Inflating with
    // true would return the parent instead of the layout's root, and bind would then search the
    // wrong tree.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    // If attachToParent is true, parent must be non-null; with a null parent, addView throws
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required view under rootView in a fixed order. It gives up at the first one
   * missing, so the rest are never searched.
   */
  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported when several views are missing. For example,
    // if both btnBack and textTitle are absent, btnBack comes first and is the one named in the
    // exception.
    missingId: {
      id = R.id.barClasses;
      // findChildViewById returns a generic type that is cast unchecked, so a view with this id
      // but of another class fails with ClassCastException at this assignment, not with the null
      // check below.
      BarChart barClasses = ViewBindings.findChildViewById(rootView, id);
      if (barClasses == null) {
        break missingId;
      }

      id = R.id.btnAideAlerte;
      TextView btnAideAlerte = ViewBindings.findChildViewById(rootView, id);
      if (btnAideAlerte == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnExportPdf;
      MaterialButton btnExportPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnExportPdf == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnSync;
      MaterialButton btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.cardAlerte;
      MaterialCardView cardAlerte = ViewBindings.findChildViewById(rootView, id);
      if (cardAlerte == null) {
        break missingId;
      }

      id = R.id.countAbandons;
      TextView countAbandons = ViewBindings.findChildViewById(rootView, id);
      if (countAbandons == null) {
        break missingId;
      }

      id = R.id.countDecedes;
      TextView countDecedes = ViewBindings.findChildViewById(rootView, id);
      if (countDecedes == null) {
        break missingId;
      }

      id = R.id.countNouveaux;
      TextView countNouveaux = ViewBindings.findChildViewById(rootView, id);
      if (countNouveaux == null) {
        break missingId;
      }

      id = R.id.countPassants;
      TextView countPassants = ViewBindings.findChildViewById(rootView, id);
      if (countPassants == null) {
        break missingId;
      }

      id = R.id.countRedoublants;
      TextView countRedoublants = ViewBindings.findChildViewById(rootView, id);
      if (countRedoublants == null) {
        break missingId;
      }

      id = R.id.countTransferts;
      TextView countTransferts = ViewBindings.findChildViewById(rootView, id);
      if (countTransferts == null) {
        break missingId;
      }

      // headerBar is looked up the same way as the leaf views; a container counts as required just
      // like a text view.
      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.pieDecisions;
      PieChart pieDecisions = ViewBindings.findChildViewById(rootView, id);
      if (pieDecisions == null) {
        break missingId;
      }

      // The progress bar is required like the rest, so a layout that drops it fails here, even if
      // the caller never shows it.
      id = R.id.progressChecking;
      ProgressBar progressChecking = ViewBindings.findChildViewById(rootView, id);
      if (progressChecking == null) {
        break missingId;
      }

      id = R.id.rowAbandons;
      LinearLayout rowAbandons = ViewBindings.findChildViewById(rootView, id);
      if (rowAbandons == null) {
        break missingId;
      }

      id = R.id.rowDecedes;
      LinearLayout rowDecedes = ViewBindings.findChildViewById(rootView, id);
      if (rowDecedes == null) {
        break missingId;
      }

      id = R.id.rowNouveaux;
      LinearLayout rowNouveaux = ViewBindings.findChildViewById(rootView, id);
      if (rowNouveaux == null) {
        break missingId;
      }

      id = R.id.rowPassants;
      LinearLayout rowPassants = ViewBindings.findChildViewById(rootView, id);
      if (rowPassants == null) {
        break missingId;
      }

      id = R.id.rowRedoublants;
      LinearLayout rowRedoublants = ViewBindings.findChildViewById(rootView, id);
      if (rowRedoublants == null) {
        break missingId;
      }

      // rowSexeClasses is checked in alphabetical position among the row layouts, between
      // rowRedoublants and rowTransferts.
      id = R.id.rowSexeClasses;
      LinearLayout rowSexeClasses = ViewBindings.findChildViewById(rootView, id);
      if (rowSexeClasses == null) {
        break missingId;
      }

      id = R.id.rowTransferts;
      LinearLayout rowTransferts = ViewBindings.findChildViewById(rootView, id);
      if (rowTransferts == null) {
        break missingId;
      }

      id = R.id.textAlerte;
      TextView textAlerte = ViewBindings.findChildViewById(rootView, id);
      if (textAlerte == null) {
        break missingId;
      }

      id = R.id.textAvancement;
      TextView textAvancement = ViewBindings.findChildViewById(rootView, id);
      if (textAvancement == null) {
        break missingId;
      }

      id = R.id.textFillesCount;
      TextView textFillesCount = ViewBindings.findChildViewById(rootView, id);
      if (textFillesCount == null) {
        break missingId;
      }

      id = R.id.textFillesPct;
      TextView textFillesPct = ViewBindings.findChildViewById(rootView, id);
      if (textFillesPct == null) {
        break missingId;
      }

      id = R.id.textGarconsCount;
      TextView textGarconsCount = ViewBindings.findChildViewById(rootView, id);
      if (textGarconsCount == null) {
        break missingId;
      }

      id = R.id.textGarconsPct;
      TextView textGarconsPct = ViewBindings.findChildViewById(rootView, id);
      if (textGarconsPct == null) {
        break missingId;
      }

      id = R.id.textSexeInfo;
      TextView textSexeInfo = ViewBindings.findChildViewById(rootView, id);
      if (textSexeInfo == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textTotalCount;
      TextView textTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (textTotalCount == null) {
        break missingId;
      }

      // Last of the 34 lookups. Passing it is the only way to reach the constructor call below.
      id = R.id.textTotalSub;
      TextView textTotalSub = ViewBindings.findChildViewById(rootView, id);
      if (textTotalSub == null) {
        break missingId;
      }

      // Reached only when none of the lookups broke out. The cast assumes the layout's top view is
      // a LinearLayout; any other root class throws ClassCastException here.
      return new ActivityDashboardBinding((LinearLayout) rootView, barClasses, btnAideAlerte,
          btnBack, btnExportPdf, btnRefresh, btnSync, cardAlerte, countAbandons, countDecedes,
          countNouveaux, countPassants, countRedoublants, countTransferts, headerBar, pieDecisions,
          progressChecking, rowAbandons, rowDecedes, rowNouveaux, rowPassants, rowRedoublants,
          rowSexeClasses, rowTransferts, textAlerte, textAvancement, textFillesCount, textFillesPct,
          textGarconsCount, textGarconsPct, textSexeInfo, textSubtitle, textTitle, textTotalCount,
          textTotalSub);
    }
    // Runs only after a break, so id still holds the one lookup that failed. getResourceName turns
    // it into the resource's full name, which is more readable than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException whose message ends with the resource name
    // from the previous step, so the layout fault shows up when binding rather than later, when
    // the view is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
