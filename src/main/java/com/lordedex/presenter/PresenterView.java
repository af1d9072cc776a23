/*
 * A presenter drives these callbacks and tags each with an action code for its request.
 */
package com.lordedex.presenter;

public interface PresenterView<T> {

    void showLoading(int action);

    void hideLoading();

    void showResult(T result, int action);

    void showError(String error);
}
