/*
 * Binds the geosearch layout, rooted at a LinearLayout, to typed fields for the address text and
 * its rounded frame, the location view, the toolbar and the save button. inflate builds the layout
 * and hands it to bind. bind looks up the five children by ID, in the order the fields are
 * declared, and throws a NullPointerException naming the first one not found.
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

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.base.BaseTextView;
import com.foodsoul.presentation.base.view.shadowRoundedView.ShadowRoundedView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.maps.GeoLocationView;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_geosearch layout.
 */
public final class GeosearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final BaseTextView addressTitle;

  @NonNull
  public final ShadowRoundedView addressTitleForm;

  /**
   * Looked up by the ID geolocationMainView.
   */
  @NonNull
  public final GeoLocationView geoLocationView;

  /**
   * Looked up by the ID geolocationToolbar.
   */
  @NonNull
  public final FSToolbar toolbar;

  @NonNull
  public final PrimaryButtonView saveButton;

  private GeosearchBinding(@NonNull LinearLayout root, @NonNull BaseTextView addressTitle,
      @NonNull ShadowRoundedView addressTitleForm, @NonNull GeoLocationView geoLocationView,
      @NonNull FSToolbar toolbar, @NonNull PrimaryButtonView saveButton) {
    this.root = root;
    this.addressTitle = addressTitle;
    this.addressTitleForm = addressTitleForm;
    this.geoLocationView = geoLocationView;
    this.toolbar = toolbar;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static GeosearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent still supplies
    // layout params. addView attaches instead, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_geosearch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeosearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found. A full pass returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.addressTitle;
      BaseTextView addressTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressTitle == null) {
        break missingId;
      }

      id = R.id.addressTitleForm;
      ShadowRoundedView addressTitleForm = ViewBindings.findChildViewById(rootView, id);
      if (addressTitleForm == null) {
        break missingId;
      }

      id = R.id.geolocationMainView;
      GeoLocationView geoLocationView = ViewBindings.findChildViewById(rootView, id);
      if (geoLocationView == null) {
        break missingId;
      }

      id = R.id.geolocationToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.saveButton;
      PrimaryButtonView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new GeosearchBinding((LinearLayout) rootView, addressTitle, addressTitleForm,
          geoLocationView, toolbar, saveButton);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
