/*
 * Binds one row of the left menu list, list_item_left_menu: a LinearLayout holding an icon and two
 * text views, one for a title and one for a sum. Each row needs its own instance, since the fields
 * point into the single tree passed to bind. inflate creates the row, and bind resolves icon, sum
 * and title in that order, throwing on the first that is absent.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kz.FoodSoul.AtyrauHutorok.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.base.BaseImageView;
import com.foodsoul.presentation.base.view.base.BaseTextView;

public final class LeftMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BaseImageView icon;

  @NonNull
  public final BaseTextView sum;

  @NonNull
  public final BaseTextView title;

  private LeftMenuItemBinding(@NonNull LinearLayout rootView, @NonNull BaseImageView icon,
      @NonNull BaseTextView sumText, @NonNull BaseTextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.sum = sumText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeftMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The fully qualified R here names the same class as the imported R, so this is the same
    // list_item_left_menu resource either way.
    View root = inflater.inflate(kz.FoodSoul.AtyrauHutorok.R.layout.list_item_left_menu, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeftMenuItemBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon;
      BaseImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // If icon was found but sum is missing, id now holds the sum id, so the exception names sum
      // rather than icon or title.
      id = kz.FoodSoul.AtyrauHutorok.R.id.sum;
      BaseTextView sumText = ViewBindings.findChildViewById(rootView, id);
      if (sumText == null) {
        break missingId;
      }

      id = R.id.title;
      BaseTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LeftMenuItemBinding((LinearLayout) rootView, icon, sumText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
