/*
 * Shows the current user's organizations in a list and makes the tapped one the user's current
 * organization, then opens the screen from getNextIntent(). onCreate builds an OrganizationAdapter
 * over the user's organization list. When a current organization already exists, it switches the
 * list to single-choice checked rows and pre-checks the matching entry. The click handler passes
 * the organization id to the event logger before changing the user, and the back key logs out
 * while no organization has been chosen.
 */
package com.alrafen.activities.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.model.organization.Organization;
import com.alrafen.model.user.User;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * OrganizationSelectionActivity displays a list of organization for the current
 * user.
 * 
 */
public class OrganizationSelectionActivity extends BaseActivity
{

	private List<Organization> userOrgs;
	private ListView orgListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With no configuration manager an error is shown and setup stops before any layout or
		// user lookup, so the rest of onCreate can rely on both.
		if (getConfigurationManager() == null)
		{
			displayError(getString(R.string.configsNukedErrorTitle),getString(R.string.configsNukedErrorMessage));
			return;
		}
		setContentView(R.layout.organization_selection_activity_layout);
		userOrgs = getCurrentUser().getOrganizations();
		orgListView = (ListView) findViewById(R.id.organizationsListView);
		int resourceId = android.R.layout.simple_list_item_1;
		// Checked rows and single-choice mode are used only when changing an existing
		// organization; a first choice shows plain rows.
		if( getCurrentUser().getCurrentOrganization() != null )
		{
			orgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			resourceId = android.R.layout.simple_list_item_checked;
		}
		OrganizationAdapter adapter = new OrganizationAdapter(this, resourceId, userOrgs);
		orgListView.setAdapter(adapter);
		if( getCurrentUser().getCurrentOrganization() != null )
		{
			// Ids are compared as primitives; each match is checked, and single-choice mode leaves
			// only the last one checked.
			for( int i=0; i < userOrgs.size(); i++ )
			{
				if (userOrgs.get(i).getOrganizationId() == getCurrentUser().getCurrentOrganization().getOrganizationId()) 
				{
					orgListView.setItemChecked(i, true);
				}
			}
		}
		orgListView.setOnItemClickListener((parent, view, position, id) -> {
			Organization selectedOrg = userOrgs.get(position);
			User user = getCurrentUser();
			getEventLoggingManager().setOrganizationId(Integer.toString(selectedOrg.getOrganizationId()));
			// The login action is tracked only for the first selection in a GMF configuration, and
			// the organization is set before buildAdobeLoginParams(user) is called.
			if (getConfigurationManager().isGMF() && user.getCurrentOrganization() == null)
			{
				user.setCurrentOrganization(selectedOrg);
				MobileCore.trackAction("gmfdsapp.login", buildAdobeLoginParams(user));
			}
			else
			{
				user.setCurrentOrganization(selectedOrg);
			}
			Intent startIntent = getNextIntent();
			// With no next intent the activity stays open, with the new organization already set.
			if (startIntent != null)
			{
				startActivity(startIntent);
				finish();
			}
		});
		if (getConfigurationManager().isGMF())
		{
			HashMap<String, String> data = new HashMap<>();
			data.put("screenName", "Organization Selection");
			MobileCore.trackState("gmfdsapp.pageView", data);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (getConfigurationManager() == null) return;
		// Going back without a chosen organization logs the user out instead of returning to the
		// previous screen.
		if( getCurrentUser().getCurrentOrganization() == null )
		{
			logout();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Inflates the layout given at construction and puts the organization name, restyled, into
	 * android.R.id.text1, so that layout must contain that id.
	 */
	private class OrganizationAdapter extends ArrayAdapter<Organization>
	{
		int resource;
		public OrganizationAdapter(Context context, int layoutResourceId, List<Organization> items)
		{
			super(context, layoutResourceId, items);
			resource = layoutResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Organization org = getItem(position);

			// Recycled rows are reused as they are; only new rows are inflated, without attaching
			// them to the parent.
			if (convertView == null)
			{
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(resource, parent, false);
			}

			TextView orgNameTxtView = (TextView) convertView.findViewById(android.R.id.text1);
			orgNameTxtView.setTextAppearance(OrganizationSelectionActivity.this, R.style.descriptionFont);

			orgNameTxtView.setText(org.getName());

			return convertView;
		}

	}
}
