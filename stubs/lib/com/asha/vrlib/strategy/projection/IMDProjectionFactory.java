/*
 * Plain stand-in for the VR projection library, which no package registry serves: a renderer is
 * not rebuilt here. It only holds what the app passes to it.
 */
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {

    AbsProjectionStrategy createStrategy(int mode);
}
