/*
 * Binding for the address list layout. inflate builds the tree, and bind collects five required
 * children from under the RelativeLayout root, among them an included progress layout that gets
 * its own ProgressBinding. Lookups run in field order and stop at the first missing view, which is
 * reported by its full resource name in a NullPointerException.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.ShadowNotifyButton;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the address_list layout.
 */
public final class AddressListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ShadowNotifyButton addressEmptyNotify;

  @NonNull
  public final RecyclerView addressListRecycler;

  /**
   * A nested binding rather than a view: its getRoot gives the included FrameLayout.
   */
  @NonNull
  public final ProgressBinding addressProgressView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final FSToolbar toolbar;

  private AddressListBinding(@NonNull RelativeLayout root,
      @NonNull ShadowNotifyButton addressEmptyNotify, @NonNull RecyclerView addressListRecycler,
      @NonNull ProgressBinding addressProgressView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull FSToolbar toolbar) {
    this.root = root;
    this.addressEmptyNotify = addressEmptyNotify;
    this.addressListRecycler = addressListRecycler;
    this.addressProgressView = addressProgressView;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static AddressListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; it is attached to the parent
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.address_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it names the view not found. For
    // example, if the recycler and progress are found but not the refresh layout, the message
    // names swipeRefresh.
    missingId: {
      id = R.id.addressEmptyNotify;
      ShadowNotifyButton addressEmptyNotify = ViewBindings.findChildViewById(rootView, id);
      if (addressEmptyNotify == null) {
        break missingId;
      }

      id = R.id.addressListRecycler;
      RecyclerView addressListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (addressListRecycler == null) {
        break missingId;
      }

      id = R.id.addressProgressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The included view is found as a plain View and cast to FrameLayout inside
      // ProgressBinding.bind, which throws ClassCastException for any other type.
      ProgressBinding addressProgressView = ProgressBinding.bind(progressView);

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A layout whose root is not a RelativeLayout fails on this cast with ClassCastException.
      return new AddressListBinding((RelativeLayout) rootView, addressEmptyNotify,
          addressListRecycler, addressProgressView, swipeRefresh, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
