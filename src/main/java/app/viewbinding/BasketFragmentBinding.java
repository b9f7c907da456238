/*
 * Binds the basket screen's layout, rooted at a RelativeLayout, to typed fields for the
 * empty-basket notice button, the button leading to personal info, the list and the toolbar.
 * Callers either go through inflate, which creates the layout and passes it to bind, or pass an
 * already inflated view straight to bind. bind looks up each required child by ID and throws a
 * NullPointerException naming the first one that is absent.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.ShadowNotifyButton;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_basket layout.
 */
public final class BasketFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ShadowNotifyButton basketEmptyNotify;

  @NonNull
  public final PrimaryButtonView goToPersonalInfo;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FSToolbar toolbar;

  private BasketFragmentBinding(@NonNull RelativeLayout root,
      @NonNull ShadowNotifyButton basketEmptyNotify, @NonNull PrimaryButtonView goToPersonalInfo,
      @NonNull RecyclerView recyclerView, @NonNull FSToolbar toolbar) {
    this.root = root;
    this.basketEmptyNotify = basketEmptyNotify;
    this.goToPersonalInfo = goToPersonalInfo;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static BasketFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, while
    // the attach itself is done by addView. So parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_basket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasketFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block holds the path where every view is found. A lookup that returns null
    // breaks out with id still set to that child's ID, so the code below reports exactly which
    // view was missing. Lookups run in field order, so only the first absent view is named.
    missingId: {
      id = R.id.basketEmptyNotify;
      ShadowNotifyButton basketEmptyNotify = ViewBindings.findChildViewById(rootView, id);
      if (basketEmptyNotify == null) {
        break missingId;
      }

      id = R.id.basket_go_to_personal_info;
      PrimaryButtonView goToPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (goToPersonalInfo == null) {
        break missingId;
      }

      id = R.id.basket_recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.basket_toolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new BasketFragmentBinding((RelativeLayout) rootView, basketEmptyNotify,
          goToPersonalInfo, recyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
