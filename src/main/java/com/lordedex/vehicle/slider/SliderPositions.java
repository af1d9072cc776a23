package com.lordedex.vehicle.slider;

import com.lordedex.model.ISliderPosition;

import java.util.ArrayList;
import java.util.List;

public class SliderPositions {

    private static volatile List<ISliderPosition> sliderPositions;

    private SliderPositions() {
        // prevent instantiation
    }

    /**
     * Builds the list on the first call, then returns that same list instance on every later call.
     */
    public static List<ISliderPosition> getSliderPositions() {
        if (sliderPositions == null) {
            // The lock and the second null check stop concurrent first calls from building two
            // lists; the list is published only once it is full, so no caller sees it partial.
            synchronized (SliderPositions.class) {
                if (sliderPositions == null) {
                    // Insertion order is slider order, with "All" first.
                    List<ISliderPosition> positions = new ArrayList<>();
                    positions.add(new AllSliderPosition());
                    positions.add(new CitigoSliderPosition());
                    positions.add(new FabiaSliderPosition());
                    positions.add(new OctaviaSliderPosition());
                    positions.add(new RapidSliderPosition());
                    sliderPositions = positions;
                }
            }
        }

        return sliderPositions;
    }
}
