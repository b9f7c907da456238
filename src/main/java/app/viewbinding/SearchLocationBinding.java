/*
 * Binds fragment_search_location, whose root is a SearchLocationView exposed twice, as the private
 * root and as searchLocation. bind casts the root first. It then resolves the list RecyclerView,
 * the SearchView, the toolbar container, the toolbar and a ShadowNotifyButton in that order,
 * throwing on the first missing id. getRoot returns the same object as searchLocation.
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

import com.foodsoul.presentation.base.view.SearchView;
import com.foodsoul.presentation.base.view.ShadowNotifyButton;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.search.view.SearchLocationView;

import kz.FoodSoul.AtyrauHutorok.R;

public final class SearchLocationBinding implements ViewBinding {
  @NonNull
  private final SearchLocationView rootView;

  @NonNull
  public final SearchLocationView searchLocation;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SearchView search;

  @NonNull
  public final FrameLayout listToolbarContainer;

  @NonNull
  public final FSToolbar searchLocationToolbar;

  @NonNull
  public final ShadowNotifyButton notify;

  /**
   * The toolbar argument is stored in searchLocationToolbar; the other arguments go to fields of
   * their own names.
   */
  private SearchLocationBinding(@NonNull SearchLocationView rootView,
      @NonNull SearchLocationView searchLocation, @NonNull RecyclerView list,
      @NonNull SearchView search, @NonNull FrameLayout listToolbarContainer,
      @NonNull FSToolbar toolbar, @NonNull ShadowNotifyButton notify) {
    this.rootView = rootView;
    this.searchLocation = searchLocation;
    this.list = list;
    this.search = search;
    this.listToolbarContainer = listToolbarContainer;
    this.searchLocationToolbar = toolbar;
    this.notify = notify;
  }

  @Override
  @NonNull
  public SearchLocationView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only; the inflater does not attach, so root is the
    // SearchLocationView that bind casts.
    View root = inflater.inflate(R.layout.fragment_search_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLocationBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type fails with ClassCastException
      // rather than a missing-id error, and the root is never searched for by id.
      SearchLocationView searchLocation = (SearchLocationView) rootView;

      // Each lookup below sets id before searching, so a break leaves it naming the view that was
      // not found, such as searchLocationListSearch when the recycler exists but the search field
      // does not.
      id = R.id.searchLocationListRecycler;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.searchLocationListSearch;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchLocationListToolbarContainer;
      FrameLayout listToolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (listToolbarContainer == null) {
        break missingId;
      }

      id = R.id.searchLocationToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.searchNotify;
      ShadowNotifyButton notify = ViewBindings.findChildViewById(rootView, id);
      if (notify == null) {
        break missingId;
      }

      return new SearchLocationBinding((SearchLocationView) rootView, searchLocation, list, search,
          listToolbarContainer, toolbar, notify);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
