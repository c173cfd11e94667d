/*
 * Provides shared drawer navigation for activities built on MainActivity2. A static dispatcher
 * maps menu item ids to intents for target activities. Instance methods forward clicks to it, show
 * an about dialog, and expand or collapse the report submenus. BaseOwnerActivity reuses the static
 * dispatcher, so both families route the same ids the same way.
 */
package xyz.telvotec.services.owners.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import xyz.telvotec.services.app.activities.MainActivity2;
import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.owners.Activities.BusinessAndServiceSelector;
import xyz.telvotec.services.owners.Activities.BusinessReports.BalanceGeneral;
import xyz.telvotec.services.owners.Activities.BusinessReports.MostSoldActivity;
import xyz.telvotec.services.owners.Activities.ConfigActivity;
import xyz.telvotec.services.owners.Activities.MainActivity;
import xyz.telvotec.services.owners.Activities.ServiceReports.CurrentMonthActivity;
import xyz.telvotec.services.owners.R;

public class BaseActivity extends MainActivity2 {

	/**
	 * Static and depends only on the view, whose own context starts the activity. Ids not listed
	 * leave the intent null, and nothing starts.
	 */
	public static final void MenuClickedImpl(View view) {
		Intent i = null;
		if (view.getId() == R.id.menu_schedule) {
			i = new Intent(view.getContext(), MainActivity.class);
			// CLEAR_TOP reuses an existing instance in the task by finishing the activities above
			// it, instead of stacking a duplicate.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if (view.getId() == R.id.menu_business) {
			i = new Intent(view.getContext(), BusinessAndServiceSelector.class);
			// The same selector opens with ITEM_TYPE 1 for the business item and 0 for the
			// services item. Unlike the other targets, these two intents carry no CLEAR_TOP.
			i.putExtra("ITEM_TYPE",1);
		}else if (view.getId() == R.id.menu_services) {
			i = new Intent(view.getContext(), BusinessAndServiceSelector.class);
			i.putExtra("ITEM_TYPE",0);
		}
		else if (view.getId() == R.id.menu_balance) {
			i = new Intent(view.getContext(), BalanceGeneral.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if (view.getId() == R.id.menu_settings) {
			i = new Intent(view.getContext(), ConfigActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if (view.getId() == R.id.menu_report_business_most_sold) {
			i = new Intent(view.getContext(), MostSoldActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if (view.getId() == R.id.submenu_reports_by_services_daily) {
			i = new Intent(view.getContext(), CurrentMonthActivity.class);
			// Both service report items open CurrentMonthActivity, which reads PERIODICITY to
			// choose daily or monthly data.
			i.putExtra("PERIODICITY", ServiceKeys.dailyKey);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (view.getId() == R.id.submenu_reports_by_services_monthly) {
			i = new Intent(view.getContext(), CurrentMonthActivity.class);
			i.putExtra("PERIODICITY", ServiceKeys.monthlyKey);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (i != null)
			view.getContext().startActivity(i);
	}

	/**
	 * A public void method taking a View, so a layout can name it as an onClick handler.
	 */
	public void menuClicked(View view) {
		MenuClickedImpl(view);
	}

	public void showAboutDialog(View view) {
		this.closeDrawer();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_about, null, false);

		TextView lblVersion = dialogLayout.findViewById(R.id.about_version);
		// The version shown is a fixed string, repeated in BaseOwnerActivity.
		lblVersion.setText("v0.0.4");

		dialogBuilder.setView(dialogLayout);

		dialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.show();
	}

	public void toggleMenu(View view) {
		View ll = null;

		// The tapped view's tag picks the submenu, so a view without a tag throws here. Any other
		// tag leaves ll null, and nothing changes.
		if (view.getTag().toString().equals("rpt_by_business"))
			ll = findViewById(R.id.submenu_reports_by_business);
		else if (view.getTag().toString().equals("rpt_by_services"))
			ll = findViewById(R.id.submenu_reports_by_services);

		// Only GONE expands and only VISIBLE collapses, so an INVISIBLE submenu is left as it is.
		if (ll != null && ll.getVisibility() == View.GONE)
			ApiClient.getInstance(this).expand(ll);
		else if (ll != null && ll.getVisibility() == View.VISIBLE)
			ApiClient.getInstance(this).collapse(ll);
	}
}
