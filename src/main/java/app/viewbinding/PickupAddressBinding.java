/*
 * Binds fragment_pickup_address, whose root is itself a PickupAddressPersonalView with no required
 * children, so bind does no child lookups and cannot fail on a missing id.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.foodsoul.presentation.feature.pickup.view.PickupAddressPersonalView;

import kz.FoodSoul.AtyrauHutorok.R;

public final class PickupAddressBinding implements ViewBinding {
  @NonNull
  private final PickupAddressPersonalView rootView;

  @NonNull
  public final PickupAddressPersonalView personalView;

  private PickupAddressBinding(@NonNull PickupAddressPersonalView rootView,
      @NonNull PickupAddressPersonalView personalView) {
    this.rootView = rootView;
    this.personalView = personalView;
  }

  @Override
  @NonNull
  public PickupAddressPersonalView getRoot() {
    return rootView;
  }

  @NonNull
  public static PickupAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pickup_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickupAddressBinding bind(@NonNull View rootView) {
    // Explicit check despite the NonNull annotation, since the annotation is not enforced at run
    // time; a null root fails here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // personalView and rootView are the same object, the cast root; a root of another type throws
    // ClassCastException.
    PickupAddressPersonalView personalView = (PickupAddressPersonalView) rootView;

    return new PickupAddressBinding((PickupAddressPersonalView) rootView, personalView);
  }
}
