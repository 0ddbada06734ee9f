/*
 * Gives typed access to the two views of the activity_splash layout, whose root is a
 * RelativeLayout. inflate builds the tree and optionally adds it to a parent, then bind finds
 * blocMen and imgEager by id and either builds the binding or throws naming the first missing one.
 */
package com.example.eager26.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eager26.R;

/**
 * The constructor is private and only bind calls it, after both views are found, so neither field
 * is ever null.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout blocMen;

  @NonNull
  public final ImageView imgEager;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout blocMen,
      @NonNull ImageView imgEager) {
    this.rootView = rootView;
    this.blocMen = blocMen;
    this.imgEager = imgEager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind always receives the layout's own root; a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      // blocMen is checked first, so if both views are missing the error names blocMen.
      id = R.id.blocMen;
      LinearLayout blocMen = ViewBindings.findChildViewById(rootView, id);
      if (blocMen == null) {
        break missingId;
      }

      id = R.id.imgEager;
      ImageView imgEager = ViewBindings.findChildViewById(rootView, id);
      if (imgEager == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a RelativeLayout, even when both views were
      // found.
      return new ActivitySplashBinding((RelativeLayout) rootView, blocMen, imgEager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
