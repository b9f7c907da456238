/*
 * Gives typed access to the header_left_menu layout, a FrameLayout root with one required
 * WebImageView child, logotype. inflate produces the tree, and bind checks for the child. If the
 * child is absent, bind throws a NullPointerException that names the id.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.WebImageView;

import kz.FoodSoul.AtyrauHutorok.R;

public final class HeaderLeftMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebImageView logotype;

  private HeaderLeftMenuBinding(@NonNull FrameLayout rootView, @NonNull WebImageView logotype) {
    this.rootView = rootView;
    this.logotype = logotype;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLeftMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout params, and addView below
    // attaches the returned root when attachToParent is true.
    View root = inflater.inflate(R.layout.header_left_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLeftMenuBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.logotype;
      WebImageView logotype = ViewBindings.findChildViewById(rootView, id);
      if (logotype == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; a root of another type passed to bind
      // ends in ClassCastException after the logo lookup succeeds.
      return new HeaderLeftMenuBinding((FrameLayout) rootView, logotype);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
