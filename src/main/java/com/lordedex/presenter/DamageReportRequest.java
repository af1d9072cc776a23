/*
 * Sends damage reports and loads the reports for a vehicle. Both calls return a list of reports,
 * so the view tells them apart by code: 1 for a posted report and 2 for a vehicle's reports.
 * Failures from either call go to handleError.
 */
package com.lordedex.presenter;

import com.lordedex.model.DamageReport;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DamageReportRequest extends BasePresenter<ArrayList<DamageReport>> {

	public static int postRequestCode = 1;
	public static int vehicleRequestCode = 2;

	public void submitDamageReport(HashMap<String, Object> body) {
		// Only the post call shows loading, and it does so under postRequestCode.
		view.showLoading(postRequestCode);
		apiClient.getApi().postDamage(body).enqueue(new Callback<ArrayList<DamageReport>>() {
			@Override
			public void onResponse(Call<ArrayList<DamageReport>> call, Response<ArrayList<DamageReport>> response) {
				handleResponse(response, postRequestCode);
			}

			@Override
			public void onFailure(Call<ArrayList<DamageReport>> call, Throwable e) {
				handleError(e);
			}
		});
	}

	/**
	 * No loading indicator is shown here; the result arrives under vehicleRequestCode, which is 2.
	 */
	public void loadDamagesForVehicle(int vehicleId) {
		apiClient.getApi().getDamagesForVehicle(vehicleId).enqueue(new Callback<ArrayList<DamageReport>>() {
			@Override
			public void onResponse(Call<ArrayList<DamageReport>> call, Response<ArrayList<DamageReport>> response) {
				handleResponse(response, vehicleRequestCode);
			}

			@Override
			public void onFailure(Call<ArrayList<DamageReport>> call, Throwable e) {
				handleError(e);
			}
		});
	}
}
