/*
 * Binds fragment_vacancy_details, a RelativeLayout screen with a primary button, a FrameLayout
 * container, a WebImageView, a toolbar and a nested ProgressBinding. bind looks up button,
 * container, image, progress and toolbar in that order and throws a NullPointerException naming
 * the first missing id. The progress view is turned into its own binding before the toolbar is
 * checked.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.foodsoul.presentation.base.view.PrimaryButtonView;
import com.foodsoul.presentation.base.view.WebImageView;
import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

public final class VacancyDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PrimaryButtonView button;

  @NonNull
  public final FrameLayout vacancyDetailsContainer;

  @NonNull
  public final WebImageView vacancyDetailsImage;

  @NonNull
  public final ProgressBinding vacancyDetailsProgress;

  @NonNull
  public final FSToolbar toolbar;

  /**
   * Constructor argument names drop the vacancyDetails prefix that the container, image and
   * progress fields carry; button and toolbar keep the same short names in both.
   */
  private VacancyDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull PrimaryButtonView button, @NonNull FrameLayout container,
      @NonNull WebImageView image, @NonNull ProgressBinding progress,
      @NonNull FSToolbar toolbar) {
    this.rootView = rootView;
    this.button = button;
    this.vacancyDetailsContainer = container;
    this.vacancyDetailsImage = image;
    this.vacancyDetailsProgress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VacancyDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // root is the inflated layout itself because attachment is left to addView below; bind relies
    // on that when casting to RelativeLayout.
    View root = inflater.inflate(R.layout.fragment_vacancy_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VacancyDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.vacancyDetailsButton;
      PrimaryButtonView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.vacancyDetailsContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.vacancyDetailsImage;
      WebImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.vacancyDetailsProgress;
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // Built as soon as the progress view is found, so a failure in ProgressBinding.bind surfaces
      // before the toolbar lookup, even if the toolbar is also missing.
      ProgressBinding binding_progress = ProgressBinding.bind(progress);

      id = R.id.vacancyDetailsToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new VacancyDetailsBinding((RelativeLayout) rootView, button, container, image,
          binding_progress, toolbar);
    }
    // Reached only through a break; for example, with button present but container absent, id
    // holds vacancyDetailsContainer and the message ends in id/vacancyDetailsContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
