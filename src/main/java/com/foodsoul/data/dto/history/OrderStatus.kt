package com.foodsoul.data.dto.history

/** The state of an order, read from Order.status by OrderStatusHelper. */
enum class OrderStatus {
    /**
     * No serialized names; server codes map here only through OrderStatusHelper.
     */
    STATUS_NOT_PROCESSED,
    STATUS_NOT_PAID,
    STATUS_CONFIRMED,
    STATUS_IN_KITCHEN,
    STATUS_CREATION,
    STATUS_IN_TRANSIT,
    STATUS_IN_DONE,
    STATUS_IN_COOKED,
    STATUS_IN_ASSEMBLY,
    STATUS_CANCELED,
    STATUS_WAIT_TO_KITCHEN,
    STATUS_PART_REFUND,
    STATUS_IN_WAIT_REMADE,
    STATUS_IN_READY_TO_TRANSIT
}
