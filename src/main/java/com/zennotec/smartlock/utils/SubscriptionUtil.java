/*
 * Unsubscribes each given Rx subscription, skipping nulls and ones already ended, so callers may
 * pass fields that were never assigned.
 */
package com.zennotec.smartlock.utils;

import rx.Subscription;

public class SubscriptionUtil {

    public static void unsubscribe(Subscription... subscriptions) {
        for (Subscription s : subscriptions) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
    }
}
