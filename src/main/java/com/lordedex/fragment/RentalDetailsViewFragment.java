/*
 * Binds the rental details screen for RentalDetailsFragment. In onCreate, prefs, the REST client
 * and the rental presenter are injected while this fragment's notifier is current, and
 * onViewCreated later fires that notifier. onViewChanged then looks up the image, the payment
 * layout and nine text views, and packs the text views into the positional list that populateViews
 * indexes. It also wires the email-receipt button and finally calls afterViews, which fills the
 * screen.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.presenter.GenericPresenterFactory;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class RentalDetailsViewFragment extends RentalDetailsFragment implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public RentalDetailsViewFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The swap must precede initServices, which registers with the current notifier; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Before super.onCreate so the base afterInject finds rentalPresenter and can register it.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Null outside the span between onCreateView and onDestroyView.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
        {
            // Fallback inflate with attachToRoot false; the fragment manager adds the view to the
            // container.
            rootView = inflater.inflate(R.layout.fragment_rental_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Bound again by onViewChanged when a new view is created.
        rootView = null;
        vehicleImage = null;
        paymentDisplayLayout = null;
    }

    private void initServices(Bundle savedInstanceState)
    {
        userPrefs = new UserPrefs(getActivity());
        settingsPrefs = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        restClient = AppApiClient.getInstance(getActivity());
        rentalPresenter = GenericPresenterFactory.create(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        vehicleImage = hasViews.internalFindViewById(R.id.iv_vehicle);
        paymentDisplayLayout = hasViews.internalFindViewById(R.id.layout_payment_display);
        // The order of the adds sets each list index: make 0, plate 1, line1 2, line3 3, line4 4,
        // line5 5, line6 6, line7 7, line8 8. There is no line2 view.
        ArrayList<TextView> boundTextViews = new ArrayList<>();
        TextView makeView = hasViews.internalFindViewById(R.id.tv_make);
        TextView licensePlateView = hasViews.internalFindViewById(R.id.tv_vehicle_license);
        TextView line1View = hasViews.internalFindViewById(R.id.tv_rental_line1);
        TextView line3View = hasViews.internalFindViewById(R.id.tv_rental_line3);
        TextView line4View = hasViews.internalFindViewById(R.id.tv_rental_line4);
        TextView line5View = hasViews.internalFindViewById(R.id.tv_rental_line5);
        TextView line6View = hasViews.internalFindViewById(R.id.tv_rental_line6);
        TextView line7View = hasViews.internalFindViewById(R.id.tv_rental_line7);
        TextView line8View = hasViews.internalFindViewById(R.id.tv_rental_line8);
        View emailReceiptButton = hasViews.internalFindViewById(R.id.button_email_receipt);
        // A view missing from the layout is skipped, which moves every later view down one index
        // and off the fixed positions populateViews writes to.
        if( makeView != null)
        {
            boundTextViews.add(makeView);
        }
        if( licensePlateView != null)
        {
            boundTextViews.add(licensePlateView);
        }
        if( line1View != null)
        {
            boundTextViews.add(line1View);
        }
        if( line3View != null)
        {
            boundTextViews.add(line3View);
        }
        if( line4View != null)
        {
            boundTextViews.add(line4View);
        }
        if( line5View != null)
        {
            boundTextViews.add(line5View);
        }
        if( line6View != null)
        {
            boundTextViews.add(line6View);
        }
        if( line7View != null)
        {
            boundTextViews.add(line7View);
        }
        if( line8View != null)
        {
            boundTextViews.add(line8View);
        }
        // Assigned before afterViews so populateViews sees the views of the current hierarchy.
        detailTextViews = boundTextViews;
        if (emailReceiptButton != null)
        {
            emailReceiptButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    emailReceipt();
                }

            });
        }
        // afterViews calls populateViews when a rental was set, so all bindings above must be
        // complete first.
        afterViews();
    }
}
