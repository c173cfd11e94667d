/*
 * Charts transactions grouped per service, either for the current month (chart 1) or as history
 * (chart 2), based on the PERIODICITY extra. onCreate turns that extra into serviceKeys.type and
 * calls onRefresh. The callback set in the constructor then rebuilds entriesByService and picks
 * the chart from that same type.
 */
package xyz.telvotec.services.owners.Activities.ServiceReports;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.task.ItemsLoadTask;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;
import xyz.telvotec.services.owners.base.BaseOwnerActivity;

public class CurrentMonthActivity extends BaseOwnerActivity {

	public String periodicity;

	public CurrentMonthActivity() {
		reportCallback = new ItemsLoadTask.Callback() {
			@Override
			public void onItemsLoaded(List<Transaction> items) {
				entriesByService.clear();

				// group the transactions by service
				for (Transaction t : items) {
					// The key joins name and id, so name "Corte" with id 5 gives "Corte ( 5 )".
					// Services that share a name but have different ids stay in separate groups.
					String serviceKey = t.serviceName + " ( " + t.serviceId + " )";
					if (!entriesByService.containsKey(serviceKey)) {
						List<Transaction> entries = new ArrayList<>();
						entries.add(t);
						entriesByService.put(serviceKey, entries);
					} else {
						entriesByService.get(serviceKey).add(t);
					}
				}

				if (serviceKeys.type == ServiceKeys.dailyKey)
					showChart(1, "Mes actual por Servicios");
				else
					showChart(2, "Historico por Servicios");
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		periodicity = getIntent().getStringExtra("PERIODICITY");

		// A missing or unrecognized extra falls back to the monthly key, so only an exact daily
		// match gives the current-month chart.
		serviceKeys.type = (periodicity != null && periodicity.equals(ServiceKeys.dailyKey)) ?
				ServiceKeys.dailyKey : ServiceKeys.monthlyKey;

		this.onRefresh();
	}
}
