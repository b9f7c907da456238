/*
 * Binds the address form layout. inflate creates the view tree and passes its root to bind, which
 * finds the toolbar among the root's descendants and casts the root to AddressFormView. A missing
 * toolbar ends in a NullPointerException that carries the toolbar's full resource name.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import addressform.AddressFormView;

import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_address_form layout (AddressFormFragment); the root is the form.
 */
public final class AddressFormBinding implements ViewBinding {
  @NonNull
  private final AddressFormView root;

  @NonNull
  public final FSToolbar toolbar;

  private AddressFormBinding(@NonNull AddressFormView root, @NonNull FSToolbar toolbar) {
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AddressFormView getRoot() {
    return root;
  }

  @NonNull
  public static AddressFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root and not the parent; when asked,
    // the root is added by hand before binding.
    View root = inflater.inflate(R.layout.fragment_address_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressFormBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and falls through to the throw, with id still holding the lookup
    // that failed.
    missingId: {
      id = R.id.toolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AddressFormBinding((AddressFormView) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
