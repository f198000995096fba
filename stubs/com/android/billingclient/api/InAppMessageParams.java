/* Stand-in for the Play Billing Library (com.android.billingclient), whose service is not on these machines. */
package com.android.billingclient.api;

public final class InAppMessageParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    public static final class Builder {
        public Builder addInAppMessageCategoryToShow(int categoryId) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
