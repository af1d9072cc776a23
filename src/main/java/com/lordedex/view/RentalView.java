package com.lordedex.view;

import android.content.Context;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.model.Rental;

import java.util.List;

public class RentalView extends RelativeLayout {

    List<TextView> detailTexts;

    public RentalView(Context context) {
        super(context);
    }

    /**
     * Needs at least four bound detail views, read by index 0 to 3. The first line joins booking
     * time, duration and mileage with the HTML entity for a middle dot, so it goes through
     * Html.fromHtml. A charge that is present follows the mileage after the same separator; a null
     * charge is left out, so the line ends in the unit.
     */
    public void setRental(Context context, Rental rental) {

        StringBuilder builder = new StringBuilder();
        builder.append(rental.getBookedAtDisplay());
        builder.append(" &#183; ");
        builder.append(rental.getTotalTimeDisplay());
        builder.append(" &#183; ");
        builder.append(String.valueOf(rental.getMileageDriven()));
        builder.append(context.getString(R.string.number_of_kilometers_driven));

        if (rental.getTotalToChargeDisplay() != null) {
            builder.append(" &#183; ");
            builder.append(rental.getTotalToChargeDisplay());
        }

        detailTexts.get(0).setText(Html.fromHtml(builder.toString()));

        detailTexts.get(1).setText(rental.getStartLocation().getShortDisplayAddress());
        detailTexts.get(2).setText(rental.getEndDateTimeDisplay());
        detailTexts.get(3).setText(rental.getEndLocation().getShortDisplayAddress());

    }
}
