/*
 * Binds the bottom dialog layout, a LinearLayout root, to typed fields for its button row, its
 * content frame and the arrow line. bind looks up these three children by ID and throws a
 * NullPointerException naming the first missing one. inflate creates the layout first and then
 * calls bind.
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

import com.foodsoul.presentation.base.view.DownArrowView;

import kz.FoodSoul.AtyrauHutorok.R;

/**
 * View binding for the fragment_bottom_dialog layout.
 */
public final class BottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * Refers to the root LinearLayout itself, not a child, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final DownArrowView dialogLine;

  private BottomDialogBinding(@NonNull LinearLayout root, @NonNull LinearLayout buttonContainer,
      @NonNull LinearLayout container, @NonNull FrameLayout contentContainer,
      @NonNull DownArrowView dialogLine) {
    this.root = root;
    this.buttonContainer = buttonContainer;
    this.container = container;
    this.contentContainer = contentContainer;
    this.dialogLine = dialogLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomDialogButtonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      // No lookup is made here because the container is the root. A root that is not a
      // LinearLayout throws ClassCastException before the content container is looked up.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.bottomDialogContentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.bottomDialogLine;
      DownArrowView dialogLine = ViewBindings.findChildViewById(rootView, id);
      if (dialogLine == null) {
        break missingId;
      }

      return new BottomDialogBinding((LinearLayout) rootView, buttonContainer, container,
          contentContainer, dialogLine);
    }
    // id is the last ID tried, which is the one whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
