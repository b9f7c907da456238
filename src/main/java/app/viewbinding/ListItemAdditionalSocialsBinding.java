/*
 * Binding for a list row that holds two LinearLayout rows under a LinearLayout root. inflate
 * creates the row and hands its root to bind. bind finds socialsMain, then socialsExtra, among the
 * root's descendants, and the first one missing is reported by full resource name in a
 * NullPointerException.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the list_item_additional_socials layout: the social network icons in two rows.
 */
public final class ListItemAdditionalSocialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout socialsMain;

  @NonNull
  public final LinearLayout socialsExtra;

  private ListItemAdditionalSocialsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout socialsMain, @NonNull LinearLayout socialsExtra) {
    this.rootView = rootView;
    this.socialsMain = socialsMain;
    this.socialsExtra = socialsExtra;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAdditionalSocialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the row root; the parent gets it by addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_additional_socials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAdditionalSocialsBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.socialsMain;
      LinearLayout socialsMain = ViewBindings.findChildViewById(rootView, id);
      if (socialsMain == null) {
        break missingId;
      }

      // Reached only when socialsMain was found; if this lookup fails, the message names
      // socialsExtra.
      id = R.id.socialsExtra;
      LinearLayout socialsExtra = ViewBindings.findChildViewById(rootView, id);
      if (socialsExtra == null) {
        break missingId;
      }

      // Both children are present at this point; the root cast throws ClassCastException if the
      // row root is not a LinearLayout.
      return new ListItemAdditionalSocialsBinding((LinearLayout) rootView, socialsMain,
          socialsExtra);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
