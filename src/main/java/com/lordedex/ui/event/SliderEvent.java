/*
 * Carries a slider position through the ISliderPosition interface, so any implementation can be
 * sent; it is set once at construction.
 */
package com.lordedex.ui.event;

import com.lordedex.model.ISliderPosition;

public class SliderEvent {
    private ISliderPosition sliderPosition;

    public SliderEvent(ISliderPosition sliderPosition) {
        this.sliderPosition = sliderPosition;
    }

    public ISliderPosition getSliderPosition() {
        return sliderPosition;
    }
}
