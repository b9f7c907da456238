/*
 * Wraps the branch addresses map layout, whose root is a BranchAddressMapView with no looked-up
 * children. bind therefore only checks for null and casts the given view, and getRoot and map both
 * return that same view.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.foodsoul.presentation.feature.pickup.view.BranchAddressMapView;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_branch_addresses_map layout.
 */
public final class BranchAddressesMapBinding implements ViewBinding {
  @NonNull
  private final BranchAddressMapView root;

  @NonNull
  public final BranchAddressMapView map;

  private BranchAddressesMapBinding(@NonNull BranchAddressMapView root,
      @NonNull BranchAddressMapView map) {
    this.root = root;
    this.map = map;
  }

  @Override
  @NonNull
  public BranchAddressMapView getRoot() {
    return root;
  }

  @NonNull
  public static BranchAddressesMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_branch_addresses_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BranchAddressesMapBinding bind(@NonNull View rootView) {
    // There is no child lookup that could fail, so null input is the only error reported here,
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view of any other type throws ClassCastException at this cast.
    BranchAddressMapView map = (BranchAddressMapView) rootView;

    return new BranchAddressesMapBinding((BranchAddressMapView) rootView, map);
  }
}
