/*
 * Binds the bonuses screen layout, whose root is itself a BonusViewImpl, to typed fields for the
 * empty-state button, a nested progress binding, the list, its swipe-to-refresh wrapper and the
 * toolbar. inflate creates the view and defers to bind. bind resolves each child by ID and throws
 * a NullPointerException naming the first missing one. The root is exposed twice, through getRoot
 * and as bonusesActivityView.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.ShadowNotifyButton;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.bonus.view.BonusViewImpl;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_bonuses layout.
 */
public final class BonusesFragmentBinding implements ViewBinding {
  @NonNull
  private final BonusViewImpl root;

  /**
   * Same object as root, stored under its own name.
   */
  @NonNull
  public final BonusViewImpl bonusesActivityView;

  @NonNull
  public final ShadowNotifyButton emptyNotifyButton;

  @NonNull
  public final ProgressBinding progressBinding;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final FSToolbar toolbar;

  private BonusesFragmentBinding(@NonNull BonusViewImpl root, @NonNull BonusViewImpl bonusesView,
      @NonNull ShadowNotifyButton emptyNotifyButton, @NonNull ProgressBinding progressBinding,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull FSToolbar toolbar) {
    this.root = root;
    this.bonusesActivityView = bonusesView;
    this.emptyNotifyButton = emptyNotifyButton;
    this.progressBinding = progressBinding;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public BonusViewImpl getRoot() {
    return root;
  }

  @NonNull
  public static BonusesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params, and addView does the attaching, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bonuses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BonusesFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // rather than the missing-view error.
      BonusViewImpl bonusesView = (BonusViewImpl) rootView;

      id = R.id.bonusesEmpty;
      ShadowNotifyButton emptyNotifyButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyNotifyButton == null) {
        break missingId;
      }

      View progressView;
      id = R.id.bonusesProgressView;
      progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // The progress view is a nested layout, so it gets its own ProgressBinding built from that
      // subtree. Any exception thrown inside ProgressBinding.bind propagates out of this method.
      ProgressBinding progressBinding = ProgressBinding.bind(progressView);

      id = R.id.bonusesRecycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.bonusesRefresh;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.bonusesToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new BonusesFragmentBinding((BonusViewImpl) rootView, bonusesView, emptyNotifyButton,
          progressBinding, recyclerView, refreshLayout, toolbar);
    }
    // Reached only through a break. id holds the resource ID of the child whose lookup returned
    // null, and it is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
