package com.zalvovan.googleplay.data;

// 인앱 상품의 자세한 가격정보 데이터 구조
public class PricingPhase {
    public String  price; // 포맷 적용된 가격정보
    public long    priceAmountMicros; // 수량 단위로 0이 추가된 정수 형태 가격
    public String  priceCurrencyCode; // 통화코드
    /**
     * Duration of a phase in ISO 8601 form; may be null when the phase has no period.
     */
    public String  billingPeriod; // ISO 8601 형식의 구독 적용 기간 (null 가능)
    public int     billingCycleCount; // 기간 만큼 반복되는 횟수 (구독 주기가 몇번 돌면 자동구매 해지되는지)
    public int     recurrenceMode; // 구독 반복 여부 메시지
}
