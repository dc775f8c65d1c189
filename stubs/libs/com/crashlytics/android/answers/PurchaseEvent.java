// Stand-in for com.crashlytics.android.answers.PurchaseEvent (Crashlytics Answers SDK).
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    /**
     * Kept as the BigDecimal given; Answers' own event stores the price in micros.
     */
    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }
}
