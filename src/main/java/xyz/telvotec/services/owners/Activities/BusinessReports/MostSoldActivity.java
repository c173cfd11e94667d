package xyz.telvotec.services.owners.Activities.BusinessReports;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.task.ItemsLoadTask;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.base.BaseOwnerActivity;

public class MostSoldActivity extends BaseOwnerActivity {
	/**
	 * This list must not be null, since it is iterated without a check. Each load replaces the
	 * groups entriesByService held.
	 */
	private final ItemsLoadTask.Callback listener = new ItemsLoadTask.Callback() {


		@Override
		public void onItemsLoaded(List<Transaction> transactions) {
			entriesByService.clear();
			// group the transactions by service
			for (Transaction t : transactions) {
				// The key combines the name and the id, so two services with the same name but
				// different ids stay in separate groups, for example "Corte ( 3 )" and "Corte ( 7
				// )".
				String serviceKey = t.serviceName + " ( " + t.serviceId + " )";
				if (!entriesByService.containsKey(serviceKey)) {
					List<Transaction> entries = new ArrayList<>();
					entries.add(t);
					entriesByService.put(serviceKey, entries);
				} else {
					entriesByService.get(serviceKey).add(t);
				}
			}

			// The three charts are drawn in the order 0, 2, 1 from the same grouped data.
			showChart(0, "Reporte de prueba");
			showChart(2, "Ingresos por Servicios");
			showChart(1, "Ingresos por Servicios");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A pull on swipe_container reloads through onRefresh with the same keys and listener.
		serviceKeys.type = ServiceKeys.dailyKey;
		reportCallback = listener;
		showLoading(R.string.loading_report_data);

		ServiceKeys keys = new ServiceKeys();
		keys.type = ServiceKeys.dailyKey;

		// This screen starts its own load with daily keys instead of going through onRefresh.
		new ItemsLoadTask(this, listener).execute(keys);
	}
}
