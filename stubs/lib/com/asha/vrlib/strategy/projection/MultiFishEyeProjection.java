/*
 * Plain stand-in for the VR projection library, which no package registry serves: a renderer is
 * not rebuilt here. It only holds what the app passes to it.
 */
package com.asha.vrlib.strategy.projection;

import com.asha.vrlib.common.MDDirection;

public class MultiFishEyeProjection extends AbsProjectionStrategy {

    public final float radius;
    public final MDDirection direction;

    public MultiFishEyeProjection(float radius, MDDirection direction) {
        this.radius = radius;
        this.direction = direction;
    }
}
