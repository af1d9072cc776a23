/*
 * Gives every subclass the same slider_thumb drawable as its slider icon unless the subclass
 * overrides getSliderIcon.
 */
package com.lordedex.vehicle.slider;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.ISliderPosition;

abstract class BaseSliderPosition implements ISliderPosition {
    @Override
    public int getSliderIcon() {
        return R.drawable.slider_thumb;
    }
}
