/*
 * Models one basket line and derives its identity from the chosen parameter. The constructors fill
 * the fields through refresh, which copies display data from a Food and clones its FoodParameter,
 * so later edits to that parameter are not seen here. hashWithOfferId builds a text key from the
 * parameter id, the sorted chosen modifiers, the description and the free-item offer. isClone,
 * getDiffId and getHash are all built on that key. Special offers are stored on the cloned
 * parameter, so they are added and cleared through it.
 */
package com.foodsoul.data.dto.cart;

import app.ui.diff.DiffItem;
import com.foodsoul.data.dto.foods.CategoryModifiers;
import com.foodsoul.data.dto.foods.Food;
import com.foodsoul.data.dto.foods.FoodParameter;
import com.foodsoul.data.dto.foods.Modifier;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A line of the basket: [count] pieces of a food's parameter with its chosen modifiers. A free item
 * is given by the special offer [offerId]. Java so that Kotlin reads it both as properties and as
 * getters (isFreeItem / isFreeItem()).
 */
public class CartItem implements DiffItem, Serializable {

    /**
     * Cap applied by incCount only; setCount and refresh set the count as given.
     */
    private static final int MAX_COUNT = 99;

    @SerializedName("name")
    private String name = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("image")
    private String image;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("chosen_parameter")
    private FoodParameter chosenParameter;

    @SerializedName("count")
    private int count;

    @SerializedName("free_item")
    private boolean freeItem;

    @SerializedName("offer_id")
    private String offerId;

    @SerializedName("timestamp_create")
    private long timestampCreate;

    /**
     * Defaults to all-true settings. refresh replaces it only when the food has settings of its
     * own.
     */
    @SerializedName("cart_settings")
    private CartSettings cartSettings = new CartSettings();

    @SerializedName("bonuses")
    private CartItemBonuses bonuses;

    /**
     * clone builds on this empty constructor and sets each field itself.
     */
    private CartItem() {
    }

    public CartItem(Food food, FoodParameter parameter) {
        this(food, parameter, 1);
    }

    public CartItem(Food food, FoodParameter parameter, int count) {
        refresh(food, parameter);
        // refresh runs first, and then this explicit count overrides any count refresh took from
        // the parameter. A line made with the two-argument constructor therefore always starts at
        // 1.
        this.count = count;
    }

    /** Takes the food's data and a copy of [parameter]. */
    public void refresh(Food food, FoodParameter parameter) {
        name = food.getName();
        // A null description becomes "", so the key built by hashWithOfferId never holds "null"
        // for it.
        description = food.getDescription() == null ? "" : food.getDescription();
        image = food.getImage() == null ? null : food.getImage().getPortrait();
        categoryId = food.getCategoryId();
        if (food.getCartSettings() != null) {
            cartSettings = food.getCartSettings();
        }
        bonuses = food.getBonuses();
        // The parameter is cloned so the line owns its own copy. The food's name is then set on
        // the copy, not on the caller's parameter.
        chosenParameter = parameter.clone();
        chosenParameter.setFoodName(food.getName());
        // A parameter count of 0 or less keeps the current count, so refreshing an existing line
        // with an unselected parameter doesn't zero it.
        if (parameter.getCount() > 0) {
            count = parameter.getCount();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public FoodParameter getChosenParameter() {
        return chosenParameter;
    }

    public int getParameterId() {
        return chosenParameter.getParameterId();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void incCount() {
        // Stops at MAX_COUNT: 99 stays 99.
        if (count < MAX_COUNT) count++;
    }

    public void decCount() {
        // Stops at 0.
        if (count > 0) count--;
    }

    public boolean isFreeItem() {
        return freeItem;
    }

    public void setFreeItem(boolean freeItem) {
        this.freeItem = freeItem;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public long getTimestampCreate() {
        return timestampCreate;
    }

    public void setTimestampCreate(long timestampCreate) {
        this.timestampCreate = timestampCreate;
    }

    public CartSettings getCartSettings() {
        return cartSettings;
    }

    public void setCartSettings(CartSettings cartSettings) {
        this.cartSettings = cartSettings;
    }

    public CartItemBonuses getBonuses() {
        return bonuses;
    }

    public void addSpecialOffers(CartSpecialOffer offer) {
        chosenParameter.addSpecialOffers(offer);
    }

    public void clearItemOffers() {
        chosenParameter.clearItemOffers();
    }

    /** Same parameter, modifiers, description and offer: the two lines can be one. */
    public boolean isClone(CartItem other) {
        // Compares the full keys, so two lines with the same modifiers but different descriptions
        // or offers are not clones.
        return hashWithOfferId().equals(other.hashWithOfferId());
    }

    public String hashWithOfferId() {
        return hashWithOfferId(true, true);
    }

    public String hashWithOfferId(boolean checkDesc) {
        return hashWithOfferId(checkDesc, true);
    }

    /** A key of the line: parameter and chosen modifiers, with the description and the free item's offer. */
    public String hashWithOfferId(boolean checkDesc, boolean withOffer) {
        // Example: parameter 12, with modifier 5 chosen twice and modifier 3 once, gives the
        // sorted list [3*1, 5*2] and the key "12[3*1, 5*2]|desc|false|null" when there is no free
        // offer.
        List<String> modifiers = new ArrayList<>();
        for (CategoryModifiers category : chosenParameter.getCategoryModifiers()) {
            // Categories with a null modifier list are skipped. Only modifiers with a count above
            // 0 enter the key, so unchosen ones don't change it.
            if (category.getModifiers() == null) continue;
            for (Modifier modifier : category.getModifiers()) {
                if (modifier.getCount() > 0) modifiers.add(modifier.getId() + "*" + modifier.getCount());
            }
        }
        // Sorting makes the key independent of category and modifier order. Because the sort
        // compares strings, "10*1" comes before "3*1".
        Collections.sort(modifiers);
        StringBuilder key = new StringBuilder().append(chosenParameter.getParameterId()).append(modifiers);
        if (checkDesc) key.append('|').append(description);
        if (withOffer) key.append('|').append(freeItem).append('|').append(offerId);
        return key.toString();
    }

    @Override
    public int getDiffId() {
        // The key leaves out the count, so changing the count keeps the same diff id.
        return hashWithOfferId().hashCode();
    }

    @Override
    public int getHash() {
        // Adds the count and the applied offers, so a change of quantity or discount is seen as
        // new content.
        return Objects.hash(hashWithOfferId(), count, chosenParameter.getSpecialOffers());
    }

    @Override
    public CartItem clone() {
        // The parameter is deep-copied, but cartSettings and bonuses are shared with the original.
        CartItem copy = new CartItem();
        copy.name = name;
        copy.description = description;
        copy.image = image;
        copy.categoryId = categoryId;
        copy.chosenParameter = chosenParameter.clone();
        copy.count = count;
        copy.freeItem = freeItem;
        copy.offerId = offerId;
        copy.timestampCreate = timestampCreate;
        copy.cartSettings = cartSettings;
        copy.bonuses = bonuses;
        return copy;
    }
}
