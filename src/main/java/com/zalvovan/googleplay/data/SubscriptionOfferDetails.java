package com.zalvovan.googleplay.data;

import java.util.ArrayList;
import java.util.List;

// 구독 상품의 자세한 정보 데이터 구조
public class SubscriptionOfferDetails {
    public String                  basePlanId; // 구독 상품의 플랜 아이디
    public String                  offerId; // 프로모션 코드
    public String                  offerToken; // 오퍼 토큰
    public List<String>            offerTags; // 오퍼 태그
    /**
     * Ordered pricing phases of this offer, each with its own price and period.
     */
    public ArrayList<PricingPhase> pricingPhases; // 상품의 자세한 정보
}
