/*
 * Fills a phone calling-code picker from the platform's available locales and libphonenumber's
 * region table, keeping one entry per region. The static block builds the shared list once,
 * dropping regions with no region code or no calling code, then sorts it by country display name.
 * Every adapter instance shows that same list, so indexes from getCallingCode, indexOfCallingCode
 * and indexOfLocale match adapter positions. Both row kinds go through bindView, which shows
 * "+code" beside a flag built from the region's two letters.
 */
package com.lordedex.countrycode;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lordedex.carsharing.omni.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public final class CountryCodeAdapter extends ArrayAdapter<Pair<Integer, Locale>> {
    /**
     * Each pair holds a calling code and the first available locale seen for that region. It is
     * filled once when the class loads.
     */
    private static final List<Pair<Integer, Locale>> countryCodes = new ArrayList<>();

    static {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Many locales share a region, for example several languages for the same country. The
        // seen list keeps only the first locale for each region. An empty region code is marked as
        // seen too, so the isEmpty test runs once.
        Locale[] locales = Locale.getAvailableLocales();
        List<String> seen = new ArrayList<>();
        for (Locale locale : locales) {
            String regionCode = locale.getCountry();
            if (!seen.contains(regionCode)) {
                seen.add(regionCode);
                if (!regionCode.isEmpty()) {
                    int countryCode = phoneNumberUtil.getCountryCodeForRegion(regionCode);
                    // 0 means the region has no known calling code
                    if (countryCode != 0) {
                        countryCodes.add(new Pair<Integer, Locale>(countryCode, locale));
                    }
                }
            }
        }

        // The sort uses getDisplayCountry in the default locale when the class loads, so later
        // language changes do not reorder the list.
        Collections.sort(countryCodes, new PairComparator());
    }

    public CountryCodeAdapter(final Context context) {
        // The resource id is -1 because bindView inflates its own layouts and never uses the one
        // given to ArrayAdapter.
        super(context, -1, countryCodes);
    }

    // Maps the two letters of a region code to regional indicator symbols
    private String toFlagEmoji(String countryCode) {
        // The offset turns an uppercase letter into its regional indicator. For "PL", 'P' (0x50)
        // becomes 0x1F1F5 and 'L' (0x4C) becomes 0x1F1F1. Each character needs a surrogate pair,
        // hence Character.toChars.
        int cp1 = 0x1F1A5 + Character.codePointAt(countryCode, 0);
        int cp2 = 0x1F1A5 + Character.codePointAt(countryCode, 1);
        return new String(Character.toChars(cp1)) + new String(Character.toChars(cp2));
    }

    public int getCallingCode(final int index) {
        return countryCodes.get(index).first;
    }

    @Override
    public View getDropDownView(final int index, final View view, final ViewGroup parent) {
        return bindView(index, view, parent, R.layout.country_code_spinner_dropdown_item);
    }

    /**
     * Returns the first match in name order. Regions that share a code, such as +1, resolve to
     * whichever name sorts first. Returns null when nothing matches, so callers must check before
     * unboxing.
     */
    public Integer indexOfCallingCode(final int callingCode) {
        int length = countryCodes.size();
        for (int i = 0; i < length; ++i) {
            if (countryCodes.get(i).first.equals(callingCode)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Matches by display country name, not by Locale equality, so any language variant of the same
     * country finds the entry. Returns null when there is no match.
     */
    public Integer indexOfLocale(final Locale locale) {
        int length = countryCodes.size();
        for (int i = 0; i < length; ++i) {
            if (countryCodes.get(i).second.getDisplayCountry().equals(locale.getDisplayCountry())) {
                return i;
            }
        }

        return null;
    }

    @Override
    public View getView(final int index, final View view, final ViewGroup parent) {
        return bindView(index, view, parent, R.layout.country_code_list_item);
    }

    private View bindView(final int index,
                          final View convertView,
                          final ViewGroup parent,
                          final int layout) {
        View view;
        ViewHolder viewHolder;

        // A recycled view is assumed to carry the ViewHolder set in the else branch, with the same
        // two ids.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.countryCodeText = view.findViewById(R.id.country_code);
            viewHolder.flagText = view.findViewById(R.id.flag);
            view.setTag(viewHolder);
        }

        Pair<Integer, Locale> item = getItem(index);
        // A null item makes this throw junit's assertion error instead of failing later on
        // item.first.
        Assert.assertNotNull(item);

        String countryCode = "+" + item.first;
        viewHolder.countryCodeText.setText(countryCode);

        String countryCodeEmoji = toFlagEmoji(item.second.getCountry());
        viewHolder.flagText.setText(countryCodeEmoji);

        return view;
    }

    private static final class ViewHolder {
        TextView countryCodeText;
        TextView flagText;
    }

    private static final class PairComparator implements Comparator<Pair<Integer, Locale>> {
        @Override
        public int compare(final Pair<Integer, Locale> object1,
                           final Pair<Integer, Locale> object2) {
            return compareByCountryName(object1, object2);
        }

        public int compareByCountryName(final Pair<Integer, Locale> object1,
                                        final Pair<Integer, Locale> object2) {
            return object1.second.getDisplayCountry().compareTo(object2.second.getDisplayCountry());
        }
    }
}
