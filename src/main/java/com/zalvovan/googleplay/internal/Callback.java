package com.zalvovan.googleplay.internal;

// 콜백 함수에 대한 인터페이스
public interface Callback<T> {
    /**
     * Single-method callback used to hand back asynchronous results.
     */
    void invoke(T t);
}
