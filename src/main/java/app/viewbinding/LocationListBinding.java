/*
 * Binds the location list layout, whose root is itself a LocationListView, to typed fields for the
 * go-to-map button, a nested progress binding, the list, the search field, the toolbar and a frame
 * around the toolbar area. inflate creates the layout and calls bind. bind looks up each child by
 * ID and throws a NullPointerException naming the first missing one. The root is also exposed as
 * listView.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.SearchView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.locations.view.LocationListView;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_location_list layout.
 */
public final class LocationListBinding implements ViewBinding {
  @NonNull
  private final LocationListView root;

  @NonNull
  public final PrimaryButtonView goToMapButton;

  @NonNull
  public final LocationListView listView;

  @NonNull
  public final ProgressBinding progressBinding;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final FSToolbar toolbar;

  /**
   * The frame found by ID locationListToolbarContainer, held apart from the toolbar field.
   */
  @NonNull
  public final FrameLayout toolbarContainer;

  private LocationListBinding(@NonNull LocationListView root,
      @NonNull PrimaryButtonView goToMapButton, @NonNull LocationListView listView,
      @NonNull ProgressBinding progressBinding, @NonNull RecyclerView recyclerView,
      @NonNull SearchView searchView, @NonNull FSToolbar toolbar,
      @NonNull FrameLayout toolbarContainer) {
    this.root = root;
    this.goToMapButton = goToMapButton;
    this.listView = listView;
    this.progressBinding = progressBinding;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LocationListView getRoot() {
    return root;
  }

  @NonNull
  public static LocationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent for layout params here, and addView performs the attach.
    // parent must therefore be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_location_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.goToMap;
      PrimaryButtonView goToMapButton = ViewBindings.findChildViewById(rootView, id);
      if (goToMapButton == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup. It runs after goToMap is found, so a missing
      // goToMap is reported before a wrong root type would throw ClassCastException.
      LocationListView listView = (LocationListView) rootView;

      View progressView;
      id = R.id.locationListProgress;
      progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The progress subtree gets its own ProgressBinding. This call happens only once the view
      // exists, so a missing progress view is reported by locationListProgress.
      ProgressBinding progressBinding = ProgressBinding.bind(progressView);

      id = R.id.locationListRecycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.locationListSearch;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.locationListToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.locationListToolbarContainer;
      FrameLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      return new LocationListBinding((LocationListView) rootView, goToMapButton, listView,
          progressBinding, recyclerView, searchView, toolbar, toolbarContainer);
    }
    // For example, if the searchView lookup returns null, id equals R.id.locationListSearch and
    // the message names that resource. toolbar and toolbarContainer are then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
