/*
 * Wraps the list_item_additional_header layout so callers get typed references to its root
 * FrameLayout and its logo image instead of calling findViewById. inflate builds the view tree and
 * hands it to bind. bind looks up the logo and either returns a binding or throws, naming the
 * missing id.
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

public final class AdditionalHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebImageView logo;

  @NonNull
  public final FrameLayout container;

  private AdditionalHeaderBinding(@NonNull FrameLayout rootView, @NonNull WebImageView logo,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.logo = logo;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the layout's own root rather
    // than the parent, while parent still supplies layout params; attaching is then done by hand.
    View root = inflater.inflate(R.layout.list_item_additional_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.additionalLogo;
      WebImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The container is the root itself, reused by a cast rather than looked up, because the
      // child search looks below the root view and does not return it.
      FrameLayout container = (FrameLayout) rootView;

      return new AdditionalHeaderBinding((FrameLayout) rootView, logo, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
