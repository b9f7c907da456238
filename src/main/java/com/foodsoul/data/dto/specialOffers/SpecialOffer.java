/*
 * Gson fills the private fields from the offer JSON; absent keys keep the initial values written
 * below. The type predicates test the offer's type against fixed EnumSets of SpecialOfferType, and
 * each of them returns false when the type is null. The date, weekday and time checks each take a
 * Calendar, so one moment can be tested against all three. Three fields (apiChecked,
 * onlineOfferError, offerPromoWork) have setters; they are copied between instances with
 * setOnlineParameters and reset with clearOnlineParameters. getDiffId and getHash feed DiffItem
 * list diffing.
 */
package com.foodsoul.data.dto.specialOffers;

import app.ui.diff.DiffItem;
import com.foodsoul.data.dto.DeliveryMethod;
import com.foodsoul.data.dto.delivery.TimePeriod;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * A special offer of the branch: a discount, a free item or free delivery, with the conditions it
 * works under. Java so that Kotlin reads it both as properties and as getters (isPromo / isPromo()).
 */
public class SpecialOffer implements DiffItem, Serializable {

    /**
     * The three free-item types. isFreeItemType reads this set, so it also decides whether
     * getOfferIds returns the condition ids or the action ids.
     */
    private static final EnumSet<SpecialOfferType> FREE_ITEM_TYPES = EnumSet.of(
            SpecialOfferType.FREE_ITEM_TO_CHOOSE,
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES);

    /**
     * The eight fixed-money discount types. The set mirrors PERCENT_TYPES one for one; together
     * they make up isDiscount.
     */
    private static final EnumSet<SpecialOfferType> FIXED_TYPES = EnumSet.of(
            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES);

    /**
     * The eight percent discount types. A type added to FIXED_TYPES needs its percent twin added
     * here.
     */
    private static final EnumSet<SpecialOfferType> PERCENT_TYPES = EnumSet.of(
            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES);

    /**
     * The four next-item discounts, fixed and percent, each with and without categories.
     */
    private static final EnumSet<SpecialOfferType> NEXT_ITEM_TYPES = EnumSet.of(
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES);

    /**
     * The six discounts on the cheapest-item types: in the whole cart, from categories, or from
     * listed items, each fixed and percent.
     */
    private static final EnumSet<SpecialOfferType> MIN_PRICE_ITEM_TYPES = EnumSet.of(
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS);

    /**
     * The four discounts on items or on items from categories. It does not include the
     * minimum-cost or next-item types.
     */
    private static final EnumSet<SpecialOfferType> ON_ITEMS_TYPES = EnumSet.of(
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES);

    /**
     * The seven types whose serialized names end in from_categories; three of them are also in
     * FREE_ITEM_TYPES, ON_ITEMS_TYPES, and so on.
     */
    private static final EnumSet<SpecialOfferType> CATEGORY_TYPES = EnumSet.of(
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES);

    /** Types whose conditions name items or categories. */
    private static final EnumSet<SpecialOfferType> CONDITION_TYPES = EnumSet.complementOf(EnumSet.of(
            SpecialOfferType.FREE_ITEM_TO_CHOOSE,
            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.FREE_DELIVERY));

    /**
     * Starts as an empty string so that getDiffId has a string to hash when the JSON has no id
     * key.
     */
    @SerializedName("id")
    private String id = "";

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    /**
     * The code matched when the operating mode is PROMO; null when the server sends none.
     */
    @SerializedName("promo_code")
    private String promoCode;

    /**
     * Null when the JSON lacks the key or names a type SpecialOfferType does not list. Every type
     * predicate then returns false.
     */
    @SerializedName("type")
    private SpecialOfferType type;

    /**
     * With a null mode, isInforming, isAutomatic and isPromo all return false.
     */
    @SerializedName("operating_mode")
    private OperationMode operatingMode;

    /** Money for fixed discounts, percent for percent discounts. */
    @SerializedName("discount")
    private Double discount;

    /** A free item is given for each full [multipleSum] of the order. */
    @SerializedName("multiple_sum")
    private Float multipleSum;

    /**
     * Lower bound of the order sum. Boxed, so an absent bound is null, not zero.
     */
    @SerializedName("from_sum")
    private Double fromSum;

    /**
     * Upper bound of the order sum; null when the server sets no cap.
     */
    @SerializedName("to_sum")
    private Double toSum;

    /** The order sum range counts only the items of the conditions. */
    @SerializedName("from_to_sums_items_from_conditions")
    private boolean fromToSumsItemsFromConditions;

    /**
     * Starts at 1, so an offer without the key asks for one item.
     */
    @SerializedName("count_items_for_condition")
    private int countItemsForCondition = 1;

    /**
     * Boxed, so null means the server gave no count, as distinct from zero.
     */
    @SerializedName("count_items_for_action")
    private Integer countItemsForAction;

    @SerializedName("one_item_from_conditions")
    private boolean oneItemFromConditions;

    @SerializedName("use_only_one_time")
    private boolean useOnlyOneTime;

    @SerializedName("automatic_old_cost_for_items")
    private boolean automaticOldCostForItems;

    /** Null: both delivery and pickup. */
    @SerializedName("delivery_method")
    private DeliveryMethod deliveryMethod;

    @SerializedName("authorized_users_enabled")
    private boolean authorizedUsersEnabled;

    /**
     * Starts as true, so an offer without the key counts as working with bonus payment.
     */
    @SerializedName("work_with_pay_bonuses_enabled")
    private boolean workWithPayBonusesEnabled = true;

    @SerializedName("first_purchase_enabled")
    private boolean firstPurchaseEnabled;

    @SerializedName("use_only_birthday")
    private boolean useOnlyBirthday;

    /** A client may use it again. */
    @SerializedName("reuse")
    private boolean reuse = true;

    /**
     * Starts as true, like workWithPayBonusesEnabled.
     */
    @SerializedName("accrual_bonuses_enabled")
    private boolean accrualBonusesEnabled = true;

    @SerializedName("ignore_in_minimum_sum_enabled")
    private boolean ignoreInMinimumSumEnabled;

    /**
     * Start of the offer. Null leaves isDateWork with no lower bound.
     */
    @SerializedName("date_available")
    private Date dateAvailable;

    /**
     * End of the offer. Null means it never expires, for both isItVisible and isDateWork.
     */
    @SerializedName("date_expiration")
    private Date dateExpiration;

    /**
     * Null, or a null or empty list, lets isDayWork pass every day.
     */
    @SerializedName("days_of_week")
    private DaysOfWeek daysOfWeek;

    /**
     * Null lets isTimeWork pass at any hour.
     */
    @SerializedName("time_period")
    private TimePeriod timePeriod;

    /**
     * Null makes getOfferIds return null and getItemsActionIds return an empty list.
     */
    @SerializedName("ids")
    private SpecialOfferIds ids;

    /**
     * Changed through setApiChecked and setOnlineParameters, and back to false by
     * clearOnlineParameters.
     */
    @SerializedName("api_checked")
    private boolean apiChecked;

    /**
     * Part of getHash, so a changed error counts as a changed list item.
     */
    @SerializedName("online_offer_error")
    private SpecialOfferError onlineOfferError;

    /**
     * Also part of getHash, together with onlineOfferError.
     */
    @SerializedName("offer_promo_work")
    private boolean offerPromoWork;

    public String getId() {
        return id;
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

    public String getPromoCode() {
        return promoCode;
    }

    public SpecialOfferType getType() {
        return type;
    }

    public OperationMode getOperatingMode() {
        return operatingMode;
    }

    /**
     * Returns the boxed value, null when absent; unboxing it in Java without a check throws.
     */
    public Double getDiscount() {
        return discount;
    }

    public Float getMultipleSum() {
        return multipleSum;
    }

    public Double getFromSum() {
        return fromSum;
    }

    public Double getToSum() {
        return toSum;
    }

    public boolean getFromToSumsItemsFromConditions() {
        return fromToSumsItemsFromConditions;
    }

    public int getCountItemsForCondition() {
        return countItemsForCondition;
    }

    /**
     * Null when the key was absent; see the field.
     */
    public Integer getCountItemsForAction() {
        return countItemsForAction;
    }

    public boolean getOneItemFromConditions() {
        return oneItemFromConditions;
    }

    public boolean getUseOnlyOneTime() {
        return useOnlyOneTime;
    }

    public boolean getAutomaticOldCostForItems() {
        return automaticOldCostForItems;
    }

    public DeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    public boolean getAuthorizedUsersEnabled() {
        return authorizedUsersEnabled;
    }

    public boolean getWorkWithPayBonusesEnabled() {
        return workWithPayBonusesEnabled;
    }

    public boolean getFirstPurchaseEnabled() {
        return firstPurchaseEnabled;
    }

    public boolean getUseOnlyBirthday() {
        return useOnlyBirthday;
    }

    public boolean getReuse() {
        return reuse;
    }

    public boolean getAccrualBonusesEnabled() {
        return accrualBonusesEnabled;
    }

    public boolean getIgnoreInMinimumSumEnabled() {
        return ignoreInMinimumSumEnabled;
    }

    public Date getDateAvailable() {
        return dateAvailable;
    }

    public Date getDateExpiration() {
        return dateExpiration;
    }

    public DaysOfWeek getDaysOfWeek() {
        return daysOfWeek;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public SpecialOfferIds getIds() {
        return ids;
    }

    /** The ids the basket is checked against: the conditions of a free item, the action of a discount. */
    public OfferIds getOfferIds() {
        // Without ids there is nothing to check the basket against.
        if (ids == null) return null;
        // For FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS this returns the condition ids; for
        // PERCENT_DISCOUNT_ON_ITEMS it returns the action ids. Either result is null when that
        // part is missing.
        return isFreeItemType() ? ids.getCondition() : ids.getAction();
    }

    public List<Integer> getItemsActionIds() {
        // Any null link from ids through action to items ends in the same empty result.
        if (ids == null || ids.getAction() == null || ids.getAction().getItems() == null) {
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            return Collections.emptyList();
        }
        return ids.getAction().getItems();
    }

    public boolean isInforming() {
        // The mode checks compare one field, so at most one of them is true.
        return operatingMode == OperationMode.INFORMING;
    }

    public boolean isAutomatic() {
        return operatingMode == OperationMode.AUTOMATIC;
    }

    public boolean isPromo() {
        return operatingMode == OperationMode.PROMO;
    }

    public boolean isFreeItemType() {
        // The null check comes first; each set predicate below follows the same pattern.
        return type != null && FREE_ITEM_TYPES.contains(type);
    }

    public boolean isFixedDiscountType() {
        return type != null && FIXED_TYPES.contains(type);
    }

    public boolean isPercentDiscountType() {
        return type != null && PERCENT_TYPES.contains(type);
    }

    public boolean isDiscount() {
        // True for 16 of the 20 types: false for the three free-item types and for FREE_DELIVERY.
        return isFixedDiscountType() || isPercentDiscountType();
    }

    public boolean isNextItemType() {
        return type != null && NEXT_ITEM_TYPES.contains(type);
    }

    public boolean isMinPriceItemType() {
        return type != null && MIN_PRICE_ITEM_TYPES.contains(type);
    }

    public boolean isOnItemsType() {
        return type != null && ON_ITEMS_TYPES.contains(type);
    }

    public boolean isTypeSumForConditions() {
        // True for 14 of the 20 types. complementOf means any new SpecialOfferType constant lands
        // in this set unless it is added to the excluded list.
        return type != null && CONDITION_TYPES.contains(type);
    }

    public boolean fromCategories() {
        return type != null && CATEGORY_TYPES.contains(type);
    }

    /** Whether the server must confirm it for this client (reuse, birthday, first purchase). */
    public boolean isNeedToApiCheck() {
        // With the initial values (reuse true, the other two false) this is false. Setting reuse
        // to false, or setting either of the other two flags to true, makes it true.
        return !reuse || useOnlyBirthday || firstPurchaseEnabled;
    }

    /** Not expired. */
    public boolean isItVisible() {
        // Compares against the device clock, inclusive at the expiry instant. It ignores
        // dateAvailable, so an offer that has not started yet still counts as visible.
        return dateExpiration == null || dateExpiration.getTime() >= System.currentTimeMillis();
    }

    public boolean isDateWork(Calendar calendar) {
        // Both the date checks and the time check read one Calendar, so the caller picks the
        // moment, for example a pre-order time.
        long time = calendar.getTimeInMillis();
        // Both bounds are inclusive, and a null bound leaves that side open.
        return (dateAvailable == null || dateAvailable.getTime() <= time)
                && (dateExpiration == null || time <= dateExpiration.getTime());
    }

    public boolean isDayWork(Calendar calendar) {
        // No day list means the offer works every day.
        if (daysOfWeek == null || daysOfWeek.getDays() == null || daysOfWeek.getDays().isEmpty()) return true;
        // Converts Calendar's Sunday=1 through Saturday=7 to Monday=1 through Sunday=7: Monday 2
        // gives (2+5)%7+1 = 1, Sunday 1 gives 6%7+1 = 7, Saturday 7 gives 12%7+1 = 6.
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        for (String value : daysOfWeek.getDays()) {
            // Entries are trimmed and null entries never match. " 1" matches Monday, but "01" does
            // not.
            if (String.valueOf(day).equals(value == null ? null : value.trim())) return true;
        }
        return false;
    }

    public boolean isTimeWork(Calendar calendar) {
        // All-day is checked before day-off, so an all-day period wins when both are set.
        if (timePeriod == null || timePeriod.isAllDay()) return true;
        if (timePeriod.isDayOff()) return false;
        // Only hours and minutes count, so seconds are dropped: 13:30 gives 810 minutes, which is
        // 48,600,000 ms.
        long millis = (calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L * 1000L;
        // begin and end are compared against milliseconds since midnight, as computed above.
        long begin = timePeriod.getBegin();
        long end = timePeriod.getEnd();
        // When begin <= end, the window is inclusive inside one day. Otherwise it runs over
        // midnight: for 22:00 to 02:00, both 23:00 and 01:00 pass, but 12:00 does not.
        return begin <= end ? millis >= begin && millis <= end : millis >= begin || millis <= end;
    }

    public boolean getApiChecked() {
        return apiChecked;
    }

    public void setApiChecked(boolean apiChecked) {
        this.apiChecked = apiChecked;
    }

    public SpecialOfferError getOnlineOfferError() {
        return onlineOfferError;
    }

    public void setOnlineOfferError(SpecialOfferError onlineOfferError) {
        this.onlineOfferError = onlineOfferError;
    }

    /** The promo code of this offer was accepted. */
    public boolean getOfferPromoWork() {
        return offerPromoWork;
    }

    public void setOfferPromoWork(boolean offerPromoWork) {
        this.offerPromoWork = offerPromoWork;
    }

    /** Takes over the results of the server checks from [offer]. */
    public void setOnlineParameters(SpecialOffer offer) {
        // Copies only the three server-check fields; everything else on this offer stays as it is.
        // A null offer throws.
        apiChecked = offer.apiChecked;
        onlineOfferError = offer.onlineOfferError;
        offerPromoWork = offer.offerPromoWork;
    }

    public void clearOnlineParameters() {
        // Returns the three fields to their initial values: false, null, false.
        apiChecked = false;
        onlineOfferError = null;
        offerPromoWork = false;
    }

    @Override
    public int getDiffId() {
        // Offers with the same id get the same diff id; a null id would throw here.
        return id.hashCode();
    }

    @Override
    public int getHash() {
        // Covers only these six fields, so a change to, for example, the description or the image
        // leaves the hash the same.
        return Objects.hash(id, name, promoCode, discount, offerPromoWork, onlineOfferError);
    }
}
