/*
 * Gathers a credit card during registration, turns it into a token with Stripe or Braintree
 * according to the payment-provider preference, and hands that token to CardPresenter. When the
 * card is created, cardListener starts RegistrationTask, which registers the cached customer and
 * then reloads the customer or shows a toast. Settings fetched in onResume fill the settings
 * field, and submitCreditCard does nothing but track the click while it is still null.
 * RegistrationFeeLoader shows the registration fee text while the screen is resumed and is
 * cancelled in onPause. A card.io scan can pre-fill the card form before submission.
 */
package com.lordedex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.activity.RegistrationActivity;
import com.lordedex.carsharing.omni.R;
import com.lordedex.exception.AppException;
import com.lordedex.model.Customer;
import com.lordedex.model.Product;
import com.lordedex.model.RegistrationDetails;
import com.lordedex.model.api.Card;
import com.lordedex.model.api.CreditCardAuthentication;
import com.lordedex.model.api.Settings;
import com.lordedex.presenter.CardPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.presenter.RegistrationRepository;
import com.lordedex.registration.payment.PaymentTracker;
import com.lordedex.registration.FetchRegistrationDetailsTask;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.LocationTracker;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment is used to gather payment information during registration. This includes both credit card
 * information and a fee agreement.
 */
public class RegistrationPaymentFragment extends RegistrationFragment
{

    /**
     * Carries the TextView for the fee text, so the static fee loader needs no reference to the
     * fragment.
     */
    protected DescriptionHolder descriptionHolder;
    protected RegistrationRepository registrationService;

    /**
     * Null until the first settings fetch succeeds; the Stripe path reads its publishable key from
     * here.
     */
    private Settings settings;
    /**
     * Request code used to match the card.io result in onActivityResult.
     */
    private static int CARD_IO_REQUEST_CODE = 2;

    protected CreditCardForm creditCardForm;

    /**
     * Receives the provider token through createCard and reports the outcome to cardListener.
     */
    CardPresenter paymentHandler;

    /**
     * Non-null only between onResume and onPause, and only when a customer was cached at resume.
     */
    private RegistrationFeeLoader feeLoader;

    /**
     * Only results are acted on; loading and error callbacks are ignored, so a failed fetch leaves
     * the previous settings in place.
     */
    private PresenterView<Settings> settingsListener = new PresenterView<Settings>()
    {
        @Override
        public void showLoading(int messageId)
        {

        }

        @Override
        public void hideLoading()
        {

        }

        @Override
        public void showResult(Settings result, int id)
        {
            setSettings(result);
        }

        @Override
        public void showError(String message)
        {

        }
    };

    /**
     * Drives the second half of submission: progress while the card is created, then registration
     * on success.
     */
    private PresenterView<Card> cardListener = new PresenterView<Card>()
    {
        @Override
        public void showLoading(int messageId)
        {
            showProgress(getString(R.string.loading_payments_dialog));
        }

        @Override
        public void hideLoading()
        {
            hideProgress();
        }

        @Override
        public void showResult(Card card, int id)
        {
            // Registration starts only once the payment card has been created on the server.
            new RegistrationTask(getContext(), activity, RegistrationPaymentFragment.this, registrationService).execute();
        }

        @Override
        public void showError(String message)
        {
            hideProgress();
            RegistrationPaymentFragment.this.showError(message);
        }
    };

    @Override
    public void afterInject()
    {
        // paymentHandler and settingsPresenter must be non-null here. Listeners are attached after
        // injection.
        super.afterInject();
        // paymentHandler follows the fragment lifecycle, and both listeners are attached before
        // any fetch or submit can report back.
        addLifecycleListener(paymentHandler);
        settingsPresenter.setView(settingsListener);
        paymentHandler.setView(cardListener);
    }

    @Override
    public void afterViews()
    {
        super.afterViews();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PaymentTracker.getInstance(getContext()).trackPaymentView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Settings are fetched again on every resume, replacing the earlier value when they
        // arrive.
        settingsPresenter.fetchSettings();
        // Fetch registration details only when a customer is cached.
        if (CustomerCache.getInstance().getCustomer() != null)
        {
            feeLoader = new RegistrationFeeLoader(registrationService, descriptionHolder);
            feeLoader.execute();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (feeLoader != null)
        {
            // A cancelled AsyncTask does not run onPostExecute, so the fee text is not written
            // after the screen pauses.
            feeLoader.cancel(true);
            feeLoader = null;
        }
    }

    /**
     * Called when the settings have been fetched from the server.
     */
    public void setSettings(final Settings settings)
    {
        this.settings = settings;
    }

    /**
     * Needs settings to be loaded; until then a click only records the tracking event.
     */
    void submitCreditCard()
    {
        if (settings != null)
        {
            if (!creditCardForm.a())
            {
                showError(getString(R.string.enter_valid_credit_card_error));
            }
            else
            {
                try
                {
                    String number = creditCardForm.getCreditCard().a();
                    Integer expMonth = creditCardForm.getCreditCard().c();
                    Integer expYear = creditCardForm.getCreditCard().d();
                    String cvc = creditCardForm.getCreditCard().b();

                    // Only "stripe" and "braintree" lead to tokenization; any other provider value
                    // submits nothing.
                    if(settingsPrefs.getPaymentProvider().get().equals("stripe")) {
                        com.stripe.android.model.Card card = new com.stripe.android.model.Card(number, expMonth, expYear, cvc);
                        // No postal code is sent with the Stripe card.
                        card.setAddressZip(null);

                        showLoadingProgress();
                        // Generate a new Stripe token to be sent to the server.
                        Stripe stripe = new Stripe(settings.getStripePublishableKey());
                        stripe.createToken(card, new TokenCallback()
                        {
                            @Override
                            public void onSuccess(Token token)
                            {
                                hideProgress();
                                // The token id goes to createCard, and cardListener continues from
                                // there.
                                paymentHandler.createCard(token.getId());
                            }

                            @Override
                            public void onError(Exception e)
                            {
                                hideProgress();
                                showError(e.getMessage());
                            }
                        });
                    } else if(settingsPrefs.getPaymentProvider().get().equals("braintree")) {
                        // Braintree first needs a client token from the server, so the card
                        // details are passed on to authenticateBraintree; no postal code is
                        // passed.
                        authenticateBraintree(number, expMonth, expYear, cvc, null);
                    }

                }
                catch (AuthenticationException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
        // Tracked on every click, whether or not a card was submitted.
        PaymentTracker.getInstance(getContext()).trackNextClick();
    }

    /**
     * Asks the server for a Braintree client token, then tokenizes the card with a
     * BraintreeFragment. The resulting nonce goes to createCard, just as the Stripe token does,
     * and failures at any step are shown as errors.
     */
    void authenticateBraintree(final String number, final Integer expMonth, final Integer expYear, final String cvc, final String zip)
    {
        restClient.getApi().creditCardAuthentication().enqueue(new Callback<CreditCardAuthentication>()
        {
            @Override
            public void onResponse(final Call<CreditCardAuthentication> call, final Response<CreditCardAuthentication> response)
            {
                hideProgress();
                if (response.isSuccessful())
                {
                    final CardBuilder cardBuilder = new CardBuilder().a(number).c(String.valueOf(expMonth)).d(String.valueOf(expYear)).b(cvc).e(zip);
                    showLoadingProgress();
                    try
                    {
                        // The fragment is bound to the hosting activity and the server-issued
                        // client token; an InvalidArgumentException is reported below.
                        final BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(getActivity(), response.body().getBraintreeClientToken());
                        braintreeFragment.addListener(new PaymentMethodNonceCreatedListener()
                        {
                            @Override
                            public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce)
                            {
                                hideProgress();
                                paymentHandler.createCard(paymentMethodNonce.a());
                            }
                        });
                        braintreeFragment.addListener(new BraintreeErrorListener()
                        {
                            @Override
                            public void onError(final Exception e)
                            {
                                hideProgress();
                                showError(e.getMessage());
                            }
                        });
                        com.braintreepayments.api.Card.tokenize(braintreeFragment, cardBuilder);
                    }
                    catch (InvalidArgumentException e)
                    {
                        hideProgress();
                        showError(e.getMessage());
                    }
                }
                else
                {
                    // Shows the HTTP status message of the failed token request.
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(final Call<CreditCardAuthentication> call, final Throwable t)
            {
                hideProgress();
                showError(t.getMessage());
            }
        });
    }

    /**
     * card.io is opened with manual entry suppressed, CVV optional and postal code required; the
     * result arrives in onActivityResult.
     */
    void launchCardScanner()
    {
        final Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);

        startActivityForResult(scanIntent, CARD_IO_REQUEST_CODE );
        PaymentTracker.getInstance(getContext()).trackScanCardClick();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only card.io results are handled here; a cancelled scan without a scan-result extra
        // changes nothing.
        if (requestCode == CARD_IO_REQUEST_CODE)
        {
            // If a credit card was detected then show the information.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
            {
                final CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                String resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                creditCardForm.a(scanResult.getFormattedCardNumber(), true);
                if (scanResult.isExpiryValid())
                {
                    // The expiry is passed to the form as month, "/", year.
                    final String monthAndYear = scanResult.expiryMonth + "/" + scanResult.expiryYear;
                    creditCardForm.b(monthAndYear, true);
                }

                // The CVV is null when the user did not enter one, because the scanner was opened
                // with CVV not required.
                if (scanResult.cvv != null)
                {
                    resultStr += getString(R.string.credit_card_ccv_requirement) + scanResult.cvv.length() + getString(R.string.credti_card_postal_code_required) + "\n";
                    creditCardForm.c(scanResult.cvv, true);
                }
                // Determine if the form is ready to be submitted and if so alert the user
                if (creditCardForm.a())
                {
                    showToast(getString(R.string.credit_card_valid_message));
                }
            }
        }
    }

    /**
     * Plain holder set up by the fragment so the fee loader can update the view without holding
     * the fragment.
     */
    protected static class DescriptionHolder
    {
        public TextView descriptionView;
    }

    /**
     * Static so the running task holds no reference to the fragment, only to the description
     * holder.
     */
    private static final class RegistrationFeeLoader extends FetchRegistrationDetailsTask
    {
        private final DescriptionHolder holder;

        private RegistrationFeeLoader(RegistrationRepository service, DescriptionHolder holder)
        {
            super(service);
            this.holder = holder;
        }

        @Override
        protected void onPostExecute(RegistrationDetails registrationDetails)
        {
            showFeeDescription(registrationDetails);
        }

        /**
         * Null details leave the description view unchanged.
         */
        protected void showFeeDescription(RegistrationDetails registrationDetails)
        {
            super.onPostExecute(registrationDetails);

            if (registrationDetails != null)
            {
                String description = registrationDetails.getRegistrationFeeDetails().getDescription();
                holder.descriptionView.setText(description);
            }
        }
    }

    /**
     * Static task; the context, activity, progress owner and repository it needs are passed in
     * explicitly.
     */
    private static final class RegistrationTask extends AsyncTask<Void, Void, Void>
    {

        private final Context context;
        private final RegistrationActivity activity;
        private final BaseScreenFragment callback;
        private final RegistrationRepository service;
        /**
         * Stays null on success; set in the background and read in onRegistrationDone to choose
         * between reload and toast.
         */
        private String errorMessage;

        public RegistrationTask(Context context, RegistrationActivity activity, BaseScreenFragment callback, RegistrationRepository service)
        {
            this.context = context;
            this.activity = activity;
            this.callback = callback;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... params)
        {


            Customer customer = CustomerCache.getInstance().getCustomer();

            // With no known location the registration is sent without coordinates; otherwise the
            // last latitude and longitude are included.
            LatLng latLng = LocationTracker.getInstance().getLastLatLng();

            // Registration is always for the car-sharing product.
            Product product = Product.CAR_SHARING;


            if (latLng == null)
            {
                try
                {
                    service.performRegistration(customer, product);
                }
                catch (IOException e)
                {
                    // Network failures get a fixed message, while AppException messages are
                    // embedded in the registration-failed text.
                    errorMessage = context.getString(R.string.registration_failed_due_to_network_issues);
                }
                catch (AppException e)
                {
                    errorMessage = context.getString(R.string.registration_failed, e.getMessage());
                }
            }
            else
            {
                try
                {
                    service.performRegistrationAt(customer, latLng.latitude, latLng.longitude, product);
                }
                catch (IOException e)
                {
                    errorMessage = context.getString(R.string.registration_failed_due_to_network_issues);
                }
                catch (AppException e)
                {
                    errorMessage = context.getString(R.string.registration_failed, e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onRegistrationDone(result);
        }

        /**
         * Runs on the main thread and hides progress first. It reloads the customer on success, or
         * shows errorMessage as a long toast.
         */
        protected void onRegistrationDone(Void result)
        {
            super.onPostExecute(result);

            callback.hideProgress();
            if (errorMessage == null)
            {
                activity.reloadCustomer();
            }
            else
            {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
