/*
 * Binds fragment_vacancies: a RelativeLayout root with a RecyclerView of vacancies, a
 * SwipeRefreshLayout, a toolbar, and a progress view wrapped in its own ProgressBinding. inflate
 * builds the tree, and bind resolves the four ids in order. The nested binding is created third,
 * before the toolbar is checked.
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

import com.foodsoul.presentation.base.view.toolbar.FSToolbar;

import kz.FoodSoul.AtyrauHutorok.R;

public final class VacanciesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView vacanciesList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ProgressBinding vacanciesProgress;

  @NonNull
  public final FSToolbar vacanciesToolbar;

  /**
   * recycler is stored in vacanciesList, and the layout id vacanciesListSwipe maps to the field
   * swipeRefresh; field names and ids differ, so match them by id when changing the layout.
   */
  private VacanciesBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ProgressBinding progress,
      @NonNull FSToolbar toolbar) {
    this.rootView = rootView;
    this.vacanciesList = recycler;
    this.swipeRefresh = swipeRefresh;
    this.vacanciesProgress = progress;
    this.vacanciesToolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VacanciesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so root is the layout's own RelativeLayout; addView below
    // attaches it when requested.
    View root = inflater.inflate(R.layout.fragment_vacancies, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VacanciesBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.vacanciesList;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.vacanciesListSwipe;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.vacanciesProgress;
      // Found as a generic View and handed to ProgressBinding.bind; a missing progress view breaks
      // out with id set to vacanciesProgress before that call.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      ProgressBinding binding_progress = ProgressBinding.bind(progress);

      id = R.id.vacanciesToolbar;
      FSToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all four lookups succeed.
      return new VacanciesBinding((RelativeLayout) rootView, recycler, swipeRefresh,
          binding_progress, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
