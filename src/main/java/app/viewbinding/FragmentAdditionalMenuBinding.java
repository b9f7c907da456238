/*
 * Binding for the additional menu layout: a LinearLayout root holding a toolbar and a
 * RecyclerView. inflate creates the tree and hands its root to bind. bind finds both children
 * among the root's descendants, throws a NullPointerException with the missing one's full resource
 * name, and otherwise builds the binding from the cast root.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_additional_menu layout (the bottom menu's "More").
 */
public final class FragmentAdditionalMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FSToolbar additionalToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentAdditionalMenuBinding(@NonNull LinearLayout rootView,
      @NonNull FSToolbar additionalToolbar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.additionalToolbar = additionalToolbar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdditionalMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself; the parent gets it
    // through addView only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_additional_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAdditionalMenuBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when both views are absent the exception names
      // additionalToolbar.
      id = R.id.additionalToolbar;
      FSToolbar additionalToolbar = ViewBindings.findChildViewById(rootView, id);
      if (additionalToolbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found; a root of another
      // type throws ClassCastException here.
      return new FragmentAdditionalMenuBinding((LinearLayout) rootView, additionalToolbar,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
