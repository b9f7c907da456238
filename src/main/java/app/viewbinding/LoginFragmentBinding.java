/*
 * Binds the login layout, whose root is itself a LoginViewImpl, to typed fields for the bonus
 * text, the two LoginButtonView buttons, the outer and field containers, the privacy text, a
 * nested progress binding and the toolbar. inflate builds the layout and hands it to bind. bind
 * resolves eight children by ID in a fixed order and throws a NullPointerException naming the
 * first absent one. The root is stored both as root and as loginView.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.LoginButtonView;
import com.foodsoul.presentation.base.view.UnderlineTextView;
import com.foodsoul.presentation.base.view.base.BaseTextView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.auth.view.LoginViewImpl;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_login layout.
 */
public final class LoginFragmentBinding implements ViewBinding {
  @NonNull
  private final LoginViewImpl root;

  @NonNull
  public final BaseTextView bonusText;

  @NonNull
  public final LoginButtonView loginButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout fieldsContainer;

  @NonNull
  public final UnderlineTextView privacyText;

  @NonNull
  public final ProgressBinding progressBinding;

  @NonNull
  public final FSToolbar toolbar;

  /**
   * Same object as root, obtained by a cast rather than a lookup.
   */
  @NonNull
  public final LoginViewImpl loginView;

  /**
   * Found by the ID telegram_button; it has the same view type as loginButton.
   */
  @NonNull
  public final LoginButtonView telegramButton;

  private LoginFragmentBinding(@NonNull LoginViewImpl root, @NonNull BaseTextView bonusText,
      @NonNull LoginButtonView loginButton, @NonNull LinearLayout container,
      @NonNull FrameLayout fieldsContainer, @NonNull UnderlineTextView privacyText,
      @NonNull ProgressBinding progressBinding, @NonNull FSToolbar toolbar,
      @NonNull LoginViewImpl loginView, @NonNull LoginButtonView telegramButton) {
    this.root = root;
    this.bonusText = bonusText;
    this.loginButton = loginButton;
    this.container = container;
    this.fieldsContainer = fieldsContainer;
    this.privacyText = privacyText;
    this.progressBinding = progressBinding;
    this.toolbar = toolbar;
    this.loginView = loginView;
    this.telegramButton = telegramButton;
  }

  @Override
  @NonNull
  public LoginViewImpl getRoot() {
    return root;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params, and addView attaches the root
    // afterwards. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loginBonus;
      BaseTextView bonusText = ViewBindings.findChildViewById(rootView, id);
      if (bonusText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      LoginButtonView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.loginFields;
      FrameLayout fieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldsContainer == null) {
        break missingId;
      }

      id = R.id.loginPrivacy;
      UnderlineTextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      View progressView;
      id = R.id.loginProgressView;
      progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      // Created only after the progress view is found, so a missing progress view is reported by
      // loginProgressView. The nested subtree is then bound by ProgressBinding.bind.
      ProgressBinding progressBinding = ProgressBinding.bind(progressView);

      id = R.id.loginToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast comes after the first seven lookups. A missing child among them is therefore
      // reported before a root of the wrong type would throw ClassCastException.
      LoginViewImpl loginView = (LoginViewImpl) rootView;

      id = R.id.telegram_button;
      LoginButtonView telegramButton = ViewBindings.findChildViewById(rootView, id);
      if (telegramButton == null) {
        break missingId;
      }

      return new LoginFragmentBinding((LoginViewImpl) rootView, bonusText, loginButton, container,
          fieldsContainer, privacyText, progressBinding, toolbar, loginView, telegramButton);
    }
    // id holds the ID whose lookup failed. For example, with everything present except
    // telegram_button, all earlier views are found and the message names that last ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
