/*
 * Binding for the about layout, whose root is an AboutView. inflate creates the tree, optionally
 * adds it to the parent and hands the root to bind, which only casts it. No child views are looked
 * up, so binding never searches by id.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.viewbinding.ViewBinding;

import com.foodsoul.presentation.feature.about.view.AboutView;

import kz.FoodSoul.AtyrauHutorok.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final AboutView rootView;

  // The root: it follows the screen's lifecycle (app.pickup.view.PickupView)
  @NonNull
  public final LifecycleObserver lifecycleObserver;

  private AboutBinding(@NonNull AboutView rootView) {
    this.rootView = rootView;
    // The same object as rootView, exposed under its LifecycleObserver type.
    this.lifecycleObserver = rootView;
  }

  @Override
  @NonNull
  public AboutView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    return new AboutBinding((AboutView) rootView);
  }
}
