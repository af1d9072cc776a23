/*
 * Loads the list of damage types without showing a loader. The response goes to handleResponse
 * under loadRequestCode, which is 2, and a failure goes to handleError.
 */
package com.lordedex.presenter;

import com.lordedex.model.DamageType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DamageTypeRequest extends BasePresenter<ArrayList<DamageType>> {

	public static int defaultRequestCode = 1;
	public static int loadRequestCode = 2;

	public void loadDamageTypes() {
		apiClient.getApi().getDamageTypes().enqueue(new Callback<ArrayList<DamageType>>() {
			@Override
			public void onResponse(Call<ArrayList<DamageType>> call, Response<ArrayList<DamageType>> response) {
				// The code sent here is loadRequestCode, not defaultRequestCode.
				handleResponse(response, loadRequestCode);
			}

			@Override
			public void onFailure(Call<ArrayList<DamageType>> call, Throwable e) {
				handleError(e);
			}
		});
	}
}
