/*
 * Gives report activities based on ReportActivity the same drawer behavior as BaseActivity. Menu
 * clicks go to BaseActivity.MenuClickedImpl, while the about dialog and the submenu toggling
 * repeat BaseActivity's code line for line, so a change to one must be copied to the other.
 */
package xyz.telvotec.services.owners.base;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import xyz.telvotec.services.app.activities.ReportActivity;
import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.owners.R;

public class BaseOwnerActivity extends ReportActivity {

	public void menuClicked(View view) {
		// Delegating keeps the menu routing identical in both base classes.
		BaseActivity.MenuClickedImpl(view);
	}

	public void showAboutDialog(View view) {
		this.closeDrawer();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
		TextView lblVersion = dialogLayout.findViewById(R.id.about_version);
		// The same fixed version string as in BaseActivity.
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

		// Uses the same tag values as BaseActivity. A view without a tag throws on toString.
		if (view.getTag().toString().equals("rpt_by_business"))
			ll = findViewById(R.id.submenu_reports_by_business);
		else if (view.getTag().toString().equals("rpt_by_services"))
			ll = findViewById(R.id.submenu_reports_by_services);

		// An INVISIBLE submenu is neither expanded nor collapsed.
		if (ll != null && ll.getVisibility() == View.GONE)
			ApiClient.getInstance(this).expand(ll);
		else if (ll != null && ll.getVisibility() == View.VISIBLE)
			ApiClient.getInstance(this).collapse(ll);
	}
}
