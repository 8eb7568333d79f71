/*
 * Holds a retry policy for RxJava's retryWhen.
 */
package io.tm.kpop.tv.common;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxUtils {

    /** For retryWhen: resubscribes up to maxRetries times, delayMillis apart, then passes the error on. */
    public static class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
        private final int maxRetries;
        private final int delayMillis;
        /**
         * Kept in the instance and never reset, so a policy reused across subscriptions keeps
         * counting from where it stopped.
         */
        private int retryCount;

        public RetryWithDelay(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> errors) {
            return errors.flatMap(error -> {
                // With maxRetries 3, the first three errors each wait delayMillis and then
                // resubscribe; the fourth is passed on as the error.
                if (++retryCount <= maxRetries) {
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            });
        }
    }
}
