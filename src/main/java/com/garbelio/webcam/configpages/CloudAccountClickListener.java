package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.garbelio.webcam.pro.R;

import options.Choice;
import options.ChoiceDialog;

/**
 * Handles a choice in the cloud account dialog: it closes the dialog and opens the credentials
 * form.
 */
public final class CloudAccountClickListener implements AdapterView.OnItemClickListener {
	public final CloudStreamingConfiguration cloudConfiguration;
	public final AlertDialog accountDialog;
	public final ChoiceDialog actionTable;
	public final Choice labelColumn;

	/**
	 * Callback method to be invoked when an item in this AdapterView has
	 * been clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need
	 * to access the data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		accountDialog.dismiss();
		// Rows are told apart by label resource, not by position. Only the create-an-account row
		// passes true to Credentials; every other row passes false.
		int label = (Integer) actionTable.get(position, labelColumn);
		final CloudStreamingConfiguration.Credentials credentials = new CloudStreamingConfiguration.Credentials(
				label == R.string.cloud_create_an_account);
		cloudConfiguration.showCredentialsDialog(credentials);
	}

	public CloudAccountClickListener(CloudStreamingConfiguration cloudConfiguration, AlertDialog accountDialog, ChoiceDialog actionTable, Choice labelColumn) {
		this.cloudConfiguration = cloudConfiguration;
		this.accountDialog = accountDialog;
		this.actionTable = actionTable;
		this.labelColumn = labelColumn;
	}
}
