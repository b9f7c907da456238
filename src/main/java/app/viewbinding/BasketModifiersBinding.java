/*
 * Binds the fragment_modifiers screen: a RelativeLayout root holding two BasketButtonView buttons,
 * a RecyclerView of modifiers and a toolbar. inflate creates the tree, and bind resolves the four
 * children in a fixed order, failing on the first one that is absent. The fields are final and set
 * once in the private constructor, so inflate and bind are the only ways to get an instance.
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

import com.foodsoul.presentation.base.view.toolbar.FSToolbar;
import com.foodsoul.presentation.feature.menu.view.BasketButtonView;

import kz.FoodSoul.AtyrauHutorok.R;

public final class BasketModifiersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BasketButtonView modifierButton;

  @NonNull
  public final BasketButtonView modifierButtonForBasket;

  @NonNull
  public final RecyclerView modifierRecycler;

  @NonNull
  public final FSToolbar modifiersToolbar;

  private BasketModifiersBinding(@NonNull RelativeLayout rootView,
      @NonNull BasketButtonView modifierButton,
      @NonNull BasketButtonView modifierButtonForBasket,
      @NonNull RecyclerView modifierRecycler, @NonNull FSToolbar modifiersToolbar) {
    this.rootView = rootView;
    this.modifierButton = modifierButton;
    this.modifierButtonForBasket = modifierButtonForBasket;
    this.modifierRecycler = modifierRecycler;
    this.modifiersToolbar = modifiersToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasketModifiersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so root is always the layout's root, which bind casts to
    // RelativeLayout; attaching, when asked, happens next.
    View root = inflater.inflate(R.layout.fragment_modifiers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasketModifiersBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookup order decides which id is reported: if both modifierButton and modifierRecycler are
    // absent, id still holds modifierButton when the block is left, so only that one appears in
    // the message.
    missingId: {
      id = R.id.modifierButton;
      BasketButtonView modifierButton = ViewBindings.findChildViewById(rootView, id);
      if (modifierButton == null) {
        break missingId;
      }

      id = R.id.modifierButtonForBasket;
      BasketButtonView modifierButtonForBasket = ViewBindings.findChildViewById(rootView, id);
      if (modifierButtonForBasket == null) {
        break missingId;
      }

      id = R.id.modifierRecycler;
      RecyclerView modifierRecycler = ViewBindings.findChildViewById(rootView, id);
      if (modifierRecycler == null) {
        break missingId;
      }

      id = R.id.modifiersToolbar;
      FSToolbar modifiersToolbar = ViewBindings.findChildViewById(rootView, id);
      if (modifiersToolbar == null) {
        break missingId;
      }

      return new BasketModifiersBinding((RelativeLayout) rootView, modifierButton,
          modifierButtonForBasket, modifierRecycler, modifiersToolbar);
    }
    // getResourceName turns the int id back into its package:type/entry form, for example ending
    // in id/modifiersToolbar, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
