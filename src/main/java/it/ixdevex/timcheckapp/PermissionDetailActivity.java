/*
 * Hosts PermissionDetailFragment for one permission of one package. On a fresh start it copies
 * arg_packName and arg_permission from the launching intent into the fragment's arguments under
 * the same keys and adds the fragment to its container; on recreation it only looks up the
 * fragment the manager restored, so no second copy is added and the packageName and permission
 * fields stay unset.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import javax.inject.Inject;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;

import log.timber.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PermissionDetailActivity extends AppCompatActivity {
	private android.support.v4.app.Fragment permissionFragment;

	@Inject
	StringHolder textHolder;

	private String packageName;
	private ParcelableInfo permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimCheckApp.getComponent().inject(this);
		setContentView(R.layout.activity_permission_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.perm_ab_title);

		if (savedInstanceState == null) {
			Logger.debug("onCreate - sis == null");
			packageName = getIntent().getStringExtra("arg_packName");
			permission = getIntent().getParcelableExtra("arg_permission");
			permissionFragment = new PermissionDetailFragment();

			Bundle args = new Bundle();
			args.putString("arg_packName", packageName);
			args.putParcelable("arg_permission", permission);
			permissionFragment.setArguments(args);

			// add is used because on a fresh start the container holds no fragment yet; the
			// fragment reads its data from these arguments, not from this activity.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_permission_container, permissionFragment).commit();
		} else {
			Logger.debug("onCreate - sis != null");
			permissionFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_permission_container);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
