/*
 * Binds the developer settings layout, rooted at a RelativeLayout, to typed fields for the save
 * and reset buttons, a titled list container, a nested progress binding and the toolbar. bind
 * resolves every child by ID in order and throws a NullPointerException naming the first absent
 * view. inflate creates the layout and passes it to bind.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.titlelist.TitleListView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_developer_settings layout.
 */
public final class DeveloperSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Filled from the view with ID developerChangeSettings; the constructor takes it as
   * changeSettingsButton.
   */
  @NonNull
  public final PrimaryButtonView saveButton;

  @NonNull
  public final TitleListView developerContainer;

  /**
   * A ProgressBinding over the nested progress subtree, not a View.
   */
  @NonNull
  public final ProgressBinding developerProgress;

  @NonNull
  public final PrimaryButtonView resetSettingsButton;

  @NonNull
  public final FSToolbar developerToolbar;

  private DeveloperSettingsBinding(@NonNull RelativeLayout root,
      @NonNull PrimaryButtonView changeSettingsButton, @NonNull TitleListView container,
      @NonNull ProgressBinding progressBinding,
      @NonNull PrimaryButtonView resetSettingsButton, @NonNull FSToolbar toolbar) {
    this.root = root;
    this.saveButton = changeSettingsButton;
    this.developerContainer = container;
    this.developerProgress = progressBinding;
    this.resetSettingsButton = resetSettingsButton;
    this.developerToolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DeveloperSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params. When
    // attachToParent is true, addView attaches the root, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_developer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.developerChangeSettings;
      PrimaryButtonView changeSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (changeSettingsButton == null) {
        break missingId;
      }

      id = R.id.developerContainer;
      TitleListView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      View progressView;
      id = R.id.developerProgress;
      progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // Built only after the progress view is found, so a missing progress view is reported by its
      // own ID. Any problem inside the nested layout surfaces from ProgressBinding.bind instead.
      ProgressBinding progressBinding = ProgressBinding.bind(progressView);

      id = R.id.developerResetSettings;
      PrimaryButtonView resetSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (resetSettingsButton == null) {
        break missingId;
      }

      id = R.id.developerToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new DeveloperSettingsBinding((RelativeLayout) rootView, changeSettingsButton,
          container, progressBinding, resetSettingsButton, toolbar);
    }
    // id still holds the ID that failed. For example, if developerContainer is absent the lookups
    // stop there and its resource name is reported, even when later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
