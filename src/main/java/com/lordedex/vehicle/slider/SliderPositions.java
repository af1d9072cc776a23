package com.lordedex.vehicle.slider;

import com.lordedex.model.ISliderPosition;

import java.util.ArrayList;
import java.util.List;

public class SliderPositions {

    private static List<ISliderPosition> sliderPositions;

    private SliderPositions() {
        // prevent instantiation
    }

    /**
     * Builds the list on the first call, then returns that same list instance on every later call.
     */
    public static List<ISliderPosition> getSliderPositions() {
        if (sliderPositions == null) {
            // The lock and the second null check stop concurrent first calls from building two
            // lists.
            synchronized (SliderPositions.class) {
                if (sliderPositions == null) {
                    // Insertion order is slider order, with "All" first.
                    sliderPositions = new ArrayList<>();
                    sliderPositions.add(new AllSliderPosition());
                    sliderPositions.add(new CitigoSliderPosition());
                    sliderPositions.add(new FabiaSliderPosition());
                    sliderPositions.add(new OctaviaSliderPosition());
                    sliderPositions.add(new RapidSliderPosition());
                }
            }
        }

        return sliderPositions;
    }
}
