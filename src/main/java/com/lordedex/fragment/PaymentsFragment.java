/*
 * Lists the user's saved payment cards and adds new ones. afterInject binds two presenter
 * callbacks that turn loading, results and errors into progress dialogs, error messages and calls
 * to showCards. submitCard switches between the form and the add-card layout; when adding, it
 * reads the entered card and, depending on the payment-provider preference, gets a token from
 * Stripe directly or, for Braintree, first fetches a client token from the API. Either path passes
 * the token or nonce to addCardPresenter.createCard, whose result then replaces the rendered list.
 * scanCard launches card.io, and onActivityResult copies the scanned values into the form.
 */
package com.lordedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.api.Card;
import com.lordedex.model.api.CreditCardAuthentication;
import com.lordedex.tracking.TrackingManager;
import com.lordedex.presenter.CardPresenter;
import com.lordedex.presenter.CardsPresenter;
import com.lordedex.presenter.PresenterView;
import com.lordedex.view.InflatedPaymentCardView;
import com.lordedex.view.PaymentCardView;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentsFragment extends BaseScreenFragment {

    public static final String TAG = PaymentsFragment.class.getSimpleName();
    /**
     * Package-private so the subclass in this package can assign them when views are bound and
     * null them when the view is destroyed.
     */
    Button nextButton;
    LinearLayout formLayout;
    View addCardLayout;
    LinearLayout cardListLayout;
    CreditCardForm creditCardForm;
    CardPresenter addCardPresenter;
    CardsPresenter cardListPresenter;
    /**
     * Renders the full list returned by fetchCards in place of whatever cardListLayout held.
     */
    private PresenterView<ArrayList<Card>> cardListCallback = new PresenterView<ArrayList<Card>>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.loading_payments_dialog));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(ArrayList<Card> data, int requestCode) {
            showCards(data);
        }

        @Override
        public void showError(String error) {
            PaymentsFragment.this.showError(error);
        }
    };
    private PresenterView<Card> addCardCallback = new PresenterView<Card>() {
        @Override
        public void showLoading(int requestCode) {
            showProgress(getString(R.string.adding_credit_card_dialog));
        }

        @Override
        public void hideLoading() {
            hideProgress();
        }

        @Override
        public void showResult(Card data, int requestCode) {
            // The new card is wrapped in a one-item list, so showCards replaces the list on screen
            // with just that card rather than appending it.
            ArrayList<Card> cardList = new ArrayList<Card>();
            cardList.add(data);
            showCards(cardList);
        }

        @Override
        public void showError(String error) {
            PaymentsFragment.this.showError(error);
        }
    };


    @Override
    public void afterInject() {
        super.afterInject();

        // Both presenters must already be assigned; the subclass injects them before it calls
        // afterInject.
        addLifecycleListener(cardListPresenter);
        addLifecycleListener(addCardPresenter);

        cardListPresenter.setView(cardListCallback);
        addCardPresenter.setView(addCardCallback);
    }

    @Override
    public void afterViews() {
        super.afterViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked once per onCreate, not on every return to the foreground.
        TrackingManager.getInstance(getContext()).trackPaymentView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title is reapplied each time the fragment comes back to the
        // foreground.
        getActivity().setTitle(R.string.title_payments);
    }

    /**
     * Works in two steps: a click while formLayout is visible only swaps it for the add-card
     * layout. The next click either shows an error and stays on the add-card layout, or restores
     * formLayout and starts tokenizing the entered card.
     */
    void submitCard() {
        if (formLayout.getVisibility() == View.VISIBLE) {
            formLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.VISIBLE);
        } else {
            if (!creditCardForm.a()) {
                showError(getString(R.string.enter_valid_credit_card_error));
            } else {
                formLayout.setVisibility(View.VISIBLE);
                addCardLayout.setVisibility(View.GONE);
                try {
                    final String cardNumber = creditCardForm.getCreditCard().a();
                    final Integer expMonth = creditCardForm.getCreditCard().c();
                    final Integer expYear = creditCardForm.getCreditCard().d();
                    final String cvv = creditCardForm.getCreditCard().b();

                    // The provider value is compared exactly against two strings; any other value
                    // restores the form without sending anything.
                    if (settingsPrefs.getPaymentProvider().get().equals("stripe")) {
                        com.stripe.android.model.Card card = new com.stripe.android.model.Card(cardNumber, expMonth, expYear, cvv);
                        card.setAddressZip(null);

                        // Shown before the Stripe request; onError hides it, while onSuccess
                        // leaves it up while createCard runs.
                        showLoadingProgress();

                        Stripe stripe = new Stripe(settingsPrefs.getStripeKey().get());
                        stripe.createToken(card, new TokenCallback() {
                            @Override
                            public void onSuccess(Token token) {
                                addCardPresenter.createCard(token.getId());
                                creditCardForm.b();
                            }

                            @Override
                            public void onError(Exception error) {
                                hideProgress();
                                showError(error.getMessage());
                            }
                        });
                    } else if (settingsPrefs.getPaymentProvider().get().equals("braintree")) {
                        // No progress is shown here; the Braintree path shows it only after the
                        // client token has arrived. A null postal code is passed.
                        tokenizeCard(cardNumber, expMonth, expYear, cvv, null);
                    }
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                }
            }
        }
        // Tracked on every call, including the click that only reveals the form and clicks with an
        // invalid card.
        TrackingManager.getInstance(getContext()).trackUpdateCardClick();
    }

    /**
     * First requests a CreditCardAuthentication from the API for its Braintree client token, then
     * uses that token to create a BraintreeFragment and tokenize the card, and hands the resulting
     * nonce to createCard. A network failure, an unsuccessful response, an
     * InvalidArgumentException or a Braintree error each hide progress and show the error message.
     */
    void tokenizeCard(final String cardNumber, final Integer expMonth, final Integer expYear, final String cvv, final String postalCode) {
        restClient.getApi().creditCardAuthentication().enqueue(new Callback<CreditCardAuthentication>() {
            @Override
            public void onResponse(Call<CreditCardAuthentication> call, Response<CreditCardAuthentication> response) {
                // Clears any dialog before branching; an unsuccessful HTTP response reports
                // response.message().
                hideProgress();
                if (response.isSuccessful()) {
                    CardBuilder builder = new CardBuilder()
                            .a(cardNumber)
                            .c(String.valueOf(expMonth))
                            .d(String.valueOf(expYear))
                            .b(cvv)
                            .e(postalCode);

                    showLoadingProgress();
                    try {
                        // Creation sits in the try because it can throw InvalidArgumentException,
                        // which is handled below by hiding progress and showing the message.
                        BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(getActivity(), response.body().getBraintreeClientToken());
                        // Both listeners are added before tokenize is called, so neither the nonce
                        // nor an error can arrive before a listener is attached.
                        braintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                            @Override
                            public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                                hideProgress();
                                addCardPresenter.createCard(paymentMethodNonce.a());
                            }
                        });

                        braintreeFragment.addListener(new BraintreeErrorListener() {
                            @Override
                            public void onError(Exception exception) {
                                hideProgress();
                                showError(exception.getMessage());
                            }
                        });
                        com.braintreepayments.api.Card.tokenize(braintreeFragment, builder);
                    } catch (InvalidArgumentException e) {
                        hideProgress();
                        showError(e.getMessage());
                    }
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<CreditCardAuthentication> call, Throwable e) {
                hideProgress();
                showError(e.getMessage());
            }
        });
    }

    /**
     * Cards already on screen are removed before the fetch, so stale entries are not shown while
     * cardListCallback waits for the new list.
     */
    void reloadCards() {
        cardListLayout.removeAllViews();
        cardListPresenter.fetchCards();
    }

    /**
     * A null or empty list leaves the layout empty; otherwise each card gets its own view, built
     * with the activity, in list order.
     */
    void showCards(ArrayList<Card> cards) {
        cardListLayout.removeAllViews();

        if (cards != null && cards.size() > 0) {
            for (Card card : cards) {
                PaymentCardView cardView = InflatedPaymentCardView.build(getActivity());
                cardView.setCard(card);
                cardListLayout.addView(cardView);
            }
        }
    }

    void scanCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        // These extras tell card.io to disable manual entry, not require a CVV and require a
        // postal code.
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", true);
        // Request code 3 must match the check in onActivityResult, or the scan result is ignored.
        startActivityForResult(scanIntent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for scanCard's request code are handled, and resultCode is not checked. A
        // result with no data, or without the scan-result extra, changes nothing.
        if (requestCode == 3) {
            if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard creditCard = data.getParcelableExtra("io.card.payment.scanResult");
                String scanSummary = getString(R.string.credit_card_number_prefix) + creditCard.getRedactedCardNumber() + "\n";

                creditCardForm.a(creditCard.getFormattedCardNumber(), true);

                if (creditCard.isExpiryValid()) {
                    // Month and year are joined with a slash and no zero padding, so month 7
                    // becomes "7/" followed by the year value.
                    String expiryDate = creditCard.expiryMonth + "/" + creditCard.expiryYear;

                    creditCardForm.b(expiryDate, true);
                }

                // Because requireCVV was false, the scan may return no CVV; the CVV field is
                // filled only when one is present.
                if (creditCard.cvv != null) {
                    scanSummary += getString(R.string.credit_card_ccv_requirement) + creditCard.cvv.length() + getString(R.string.credit_card_ccv_digits) + "\n";

                    creditCardForm.c(creditCard.cvv, true);
                }

                // The toast appears only when the form check passes after filling; otherwise the
                // scan ends silently.
                if (creditCardForm.a()) {
                    showToast(getString(R.string.credit_card_valid_message));
                }
            }
        }
    }
}
