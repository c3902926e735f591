package it.ixdevex.timcheckapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.a.d_2;
import android.support.v7.widget.Toolbar;

import javax.inject.Inject;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;

import g.a.a_2;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts PermissionDetailFragment for one permission of one package, both passed in the launching
 * intent.
 */
public class PermissionDetailActivity extends d_2 {
	private android.support.v4.b.q permissionFragment;

	@Inject
	StringHolder permissionBean;

	private String packageName;
	private ParcelableInfo permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimCheckApp.getComponent().inject(this);
		setContentView(R.layout.activity_permission_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		a(toolbar);
		i().a(true);
		i().a(R.string.perm_ab_title);

		// The intent extras are copied into the fragment arguments only on a fresh start.
		if (savedInstanceState == null) {
			a_2.b("onCreate - sis == null");
			packageName = getIntent().getStringExtra("arg_packName");
			permission = (ParcelableInfo) getIntent().getParcelableExtra("arg_permission");
			permissionFragment = new PermissionDetailFragment();

			Bundle args = new Bundle();
			args.putString("arg_packName", packageName);
			args.putParcelable("arg_permission", permission);
			permissionFragment.g(args);

			g().a().a(R.id.fragment_permission_container, permissionFragment).a();
		} else {
			a_2.b("onCreate - sis != null");
			// On recreation the fragment manager has already restored the fragment with its
			// arguments, so it is only looked up by container.
			permissionFragment = g().a(R.id.fragment_permission_container);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
