/*
 * Draws an income chart with a single series. On each load, every transaction returned is
 * relabeled into one "Ingresos" group in the inherited entriesByService map, and then chart type 1
 * is drawn. The callback is set in the constructor, so it already exists when onCreate picks the
 * daily key and calls onRefresh.
 */
package xyz.telvotec.services.owners.Activities.BusinessReports;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.task.ItemsLoadTask;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;
import xyz.telvotec.services.owners.base.BaseOwnerActivity;

public class BalanceGeneral extends BaseOwnerActivity {
	public BalanceGeneral() {
		reportCallback = new ItemsLoadTask.Callback() {
			@Override
			public void onItemsLoaded(List<Transaction> items) {

				entriesByService.clear();

				// an empty placeholder entry keeps the chart drawable when there is no data
				if (items == null || items.size() == 0) {
					items = new ArrayList<>();
					items.add(new Transaction());
				}

				// Every item, including the placeholder, gets the same label as the map key below,
				// so each one lands in the single group.
				for (Transaction t : items)
					t.serviceName = "Ingresos";

				entriesByService.put("Ingresos", items);

				showChart(1, "Balance General");
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceKeys.type = ServiceKeys.dailyKey;
		this.onRefresh();
	}
}
