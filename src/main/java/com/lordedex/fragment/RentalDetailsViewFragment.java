package com.lordedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Binds the rental details layout, collects its nine text views into detailTextViews and wires up
 * the receipt button.
 */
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
        // Listener registration in initServices goes to this fragment's notifier, which is swapped
        // in only for the length of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        // Runs before super.onCreate so the presenter and other fields exist when the parent's
        // code runs.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Null outside the span from onCreateView to onDestroyView.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_rental_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the view references this fragment holds once the hierarchy is destroyed.
        rootView = null;
        vehicleImage = null;
        paymentDisplayLayout = null;
    }

    private void initServices(Bundle savedInstanceState)
    {
        dataManager = new UserPrefs(getActivity());
        repository = new SettingsPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService("input_method");
        restClient = AppApiClient.getInstance(getActivity());
        // rentalPresenter must be set before afterInject, which registers it and sets its view.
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
        vehicleImage = (ImageView)hasViews.internalFindViewById(R.id.iv_vehicle);
        paymentDisplayLayout = (LinearLayout)hasViews.internalFindViewById(R.id.layout_payment_display);
        // The order of the adds fixes the indices populateViews uses: make 0, plate 1, line1 2,
        // then line3 to line8 as 3 to 8.
        ArrayList<TextView> _detailTextViews = new ArrayList<>();
        TextView view = (TextView)hasViews.internalFindViewById(R.id.tv_make);
        TextView view1 = (TextView)hasViews.internalFindViewById(R.id.tv_vehicle_license);
        TextView view2 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line1);
        TextView view3 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line3);
        TextView view4 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line4);
        TextView view5 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line5);
        TextView view6 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line6);
        TextView view7 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line7);
        TextView view8 = (TextView)hasViews.internalFindViewById(R.id.tv_rental_line8);
        View view10 = hasViews.internalFindViewById(R.id.button_email_receipt);
        // A missing view is skipped, which moves every later view down one index.
        if( view != null)
        {
            _detailTextViews.add(view);
        }
        if( view1 != null)
        {
            _detailTextViews.add(view1);
        }
        if( view2 != null)
        {
            _detailTextViews.add(view2);
        }
        if( view3 != null)
        {
            _detailTextViews.add(view3);
        }
        if( view4 != null)
        {
            _detailTextViews.add(view4);
        }
        if( view5 != null)
        {
            _detailTextViews.add(view5);
        }
        if( view6 != null)
        {
            _detailTextViews.add(view6);
        }
        if( view7 != null)
        {
            _detailTextViews.add(view7);
        }
        if( view8 != null)
        {
            _detailTextViews.add(view8);
        }
        // Assigned in one step, so the field never holds a half-built list.
        detailTextViews = _detailTextViews;
        if (view10 != null)
        {
            view10.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view11)
                {
                    emailReceipt();
                }

            });
        }
        // Last, so populateViews sees the list and the other bound views.
        afterViews();
    }
}
