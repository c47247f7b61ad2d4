/*
 * Replaces Animation.start with a call that sets the start time to the value it already holds,
 * instead of the real start's change to that time.
 */
package com.belrelix.testing;

import android.view.animation.Animation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's side of a view animation that is started again: Robolectric runs a view's animation
 * from the start time it has when the view takes it (setAnimation), and gives up when start() then
 * changes that time, so a reused animation that a screen sets and starts again never ends. On a phone
 * it plays again from its beginning; here start() keeps the start time and resets the run, which
 * Robolectric then plays again from its beginning to its end.
 */
@Implements(Animation.class)
public class ShadowRestartedAnimation {

    @RealObject
    private Animation animation;

    @Implementation
    protected void start() {
        // Passing the current value keeps the time Robolectric took at setAnimation, while still
        // going through setStartTime's reset of the run.
        animation.setStartTime(animation.getStartTime());
    }
}
