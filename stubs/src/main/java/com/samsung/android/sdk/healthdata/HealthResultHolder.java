package com.samsung.android.sdk.healthdata;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): the result of a
 * request, handed to the listener as soon as it is set (the store answers at once).
 */
public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {
    public interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    public static class BaseResult {
        public static final int STATUS_SUCCESSFUL = 1;

        private final int count;

        public BaseResult(int count) {
            this.count = count;
        }

        public int getStatus() {
            return STATUS_SUCCESSFUL;
        }

        public int getCount() {
            return count;
        }
    }

    private final T result;

    HealthResultHolder(T result) {
        this.result = result;
    }

    public void setResultListener(ResultListener<T> listener) {
        listener.onResult(result);
    }
}
