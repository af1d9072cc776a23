/*
 * Shows place suggestions from geocoded addresses in a cursor-backed list. updateAddresses turns a
 * list of Address objects into an in-memory MatrixCursor with the COLUMNS layout and swaps it in,
 * and bindView reads each row back by column index into a primary and a secondary text view.
 */
package com.lordedex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;

import java.util.ArrayList;

public class PlaceSuggestionAdapter extends SimpleCursorAdapter {

    /**
     * CursorAdapter needs the "_id" column, and bindView relies on NAME and ADDRESS staying at
     * indexes 1 and 2.
     */
    public static String[] COLUMNS = {"_id", "NAME", "ADDRESS"};

    private Context context = null;

    public PlaceSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, COLUMNS, to, flags);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = view.findViewById(R.id.tv_primary);
        TextView addressView = view.findViewById(R.id.tv_secondary);

        String name = cursor.getString(1);
        String address = cursor.getString(2);

        nameView.setText(name);
        // updateAddresses always stores a string here, so an address with a single line gives an
        // empty secondary text that is still visible.
        if (address != null) {
            addressView.setText(address);
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
    }

    public void updateAddresses(ArrayList<Address> addresses) {
        // Row ids count from 1 in list order; null or empty input leaves an empty cursor, which
        // clears the list.
        int i = 0;
        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        if (addresses != null && addresses.size() > 0) {
            for (Address address : addresses) {
                i++;
                String[] addressRow = new String[3];
                addressRow[0] = Integer.toString(i);
                addressRow[1] = address.getAddressLine(0);
                // The lines after the first, up to and including the last index, joined by ", ".
                int lastLineIndex = address.getMaxAddressLineIndex();
                StringBuilder secondAddressLine = new StringBuilder();
                for (int k = 0; k <= lastLineIndex; k++) {
                    if (k != 0) {
                        if (secondAddressLine.length() > 0) {
                            secondAddressLine.append(", ");
                        }
                        secondAddressLine.append(address.getAddressLine(k));
                    }
                }
                addressRow[2] = secondAddressLine.toString();
                cursor.addRow(addressRow);
            }
        }

        changeCursor(cursor);
    }
}
