/*
 * Binds the fragment_new_candidate screen, rooted at a RelativeLayout. It exposes an avatar frame,
 * two image views, a fields frame, a container, a primary button, a toolbar, four LinearLayout
 * rows, and a nested ProgressBinding. inflate builds the tree, and bind resolves twelve ids in
 * alphabetical order of their names, stopping at the first missing one. The nested binding is
 * created partway through, so ProgressBinding.bind runs before the telegram, toolbar, viber and
 * whatsapp lookups.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.base.BaseImageView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

public final class NewCandidateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout avatar;

  @NonNull
  public final PrimaryButtonView button;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout newCandidateFacebook;

  @NonNull
  public final FrameLayout fields;

  @NonNull
  public final ImageView newCandidateImage;

  @NonNull
  public final BaseImageView newCandidateImageAdd;

  /**
   * Holds a binding object rather than a view: the view found under the progress id is handed to
   * ProgressBinding.bind, and its children are reached through this binding.
   */
  @NonNull
  public final ProgressBinding newCandidateProgress;

  @NonNull
  public final LinearLayout newCandidateTelegram;

  @NonNull
  public final FSToolbar toolbar;

  @NonNull
  public final LinearLayout newCandidateViber;

  @NonNull
  public final LinearLayout newCandidateWhatsapp;

  /**
   * Parameters arrive in the order bind looks them up; facebook, image, imageAdd, progress,
   * telegram, viber and whatsapp land in fields whose names carry the newCandidate prefix.
   */
  private NewCandidateBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout avatar,
      @NonNull PrimaryButtonView button, @NonNull LinearLayout container,
      @NonNull LinearLayout facebook, @NonNull FrameLayout fields, @NonNull ImageView image,
      @NonNull BaseImageView imageAdd, @NonNull ProgressBinding progress,
      @NonNull LinearLayout telegram, @NonNull FSToolbar toolbar, @NonNull LinearLayout viber,
      @NonNull LinearLayout whatsapp) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.button = button;
    this.container = container;
    this.newCandidateFacebook = facebook;
    this.fields = fields;
    this.newCandidateImage = image;
    this.newCandidateImageAdd = imageAdd;
    this.newCandidateProgress = progress;
    this.newCandidateTelegram = telegram;
    this.toolbar = toolbar;
    this.newCandidateViber = viber;
    this.newCandidateWhatsapp = whatsapp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewCandidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, parent is given only for layout params, so root stays the inflated
    // layout's own root.
    View root = inflater.inflate(R.layout.fragment_new_candidate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewCandidateBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.newCandidateAvatar;
      FrameLayout avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.newCandidateButton;
      PrimaryButtonView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.newCandidateContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.newCandidateFacebook;
      LinearLayout facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.newCandidateFields;
      FrameLayout fields = ViewBindings.findChildViewById(rootView, id);
      if (fields == null) {
        break missingId;
      }

      id = R.id.newCandidateImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.newCandidateImageAdd;
      BaseImageView imageAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageAdd == null) {
        break missingId;
      }

      id = R.id.newCandidateProgress;
      // Looked up as a plain View because only its presence is checked here; the typed children
      // come from ProgressBinding.bind on the next line.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // If ProgressBinding.bind throws, the exception comes from that call and the lookups after
      // it never run.
      ProgressBinding binding_progress = ProgressBinding.bind(progress);

      id = R.id.newCandidateTelegram;
      LinearLayout telegram = ViewBindings.findChildViewById(rootView, id);
      if (telegram == null) {
        break missingId;
      }

      id = R.id.newCandidateToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.newCandidateViber;
      LinearLayout viber = ViewBindings.findChildViewById(rootView, id);
      if (viber == null) {
        break missingId;
      }

      id = R.id.newCandidateWhatsapp;
      LinearLayout whatsapp = ViewBindings.findChildViewById(rootView, id);
      if (whatsapp == null) {
        break missingId;
      }

      // All twelve references are non-null here, since each lookup above breaks out on null before
      // reaching this line.
      return new NewCandidateBinding((RelativeLayout) rootView, avatar, button, container, facebook,
          fields, image, imageAdd, binding_progress, telegram, toolbar, viber, whatsapp);
    }
    // Reached only by a break. id holds the last id checked; for example, it is newCandidateViber
    // when telegram and toolbar were found but viber was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
