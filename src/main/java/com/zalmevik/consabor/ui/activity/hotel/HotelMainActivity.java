/*
 * Shows one restaurant's page: a banner with logo, cover image and open or closed state, and a tab
 * pager with a menu tab and an events tab, each present only if the record enables it. The id
 * comes from the launching or newest intent, and the record is read from the local store, or
 * fetched over the network and stored when absent. Both paths meet in nextStep, which fills the
 * banner and tab list through preInit and then builds the pager in init, or empties it when the
 * record has no tabs. The tab named in the extras by fragment class name is selected once the
 * pager exists.
 */
package com.zalmevik.consabor.ui.activity.hotel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.TabsModel;
import com.zalmevik.consabor.utils.tools.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HotelMainActivity extends ActivityController {
	
	private static final String TAG = HotelMainActivity.class.getName();
	
	/**
	 * Set only in init, so it stays null until a record with tabs has been shown; nextStep checks
	 * it before detaching it.
	 */
	@Nullable private HotelPagerAdapter mAdapter = null;
	private ViewPager viewPager;
	/**
	 * Title and fragment for each page, rebuilt by preInit on every nextStep; the adapter reads
	 * its count, titles and fragments from this list.
	 */
	private List<TabsModel> mTabs;
	private Bundle mBundle;
	private CoordinatorLayout mCoordinatorLayout;
	/**
	 * Overwritten only when the extras carry the id key, so a later intent without that key keeps
	 * the earlier id.
	 */
	@Nullable private String _hotel_id;
	/**
	 * Class name of the tab to open, defaulting to the menu fragment; init compares it against the
	 * two names below.
	 */
	private String _Fragment;
	private final String _Menu = MenuRestauranteFragment.class.getName();
	private final String _Eventos = EventosRestauranteFragment.class.getName();
	/**
	 * Static, so the last loaded record is shared by every instance of this activity.
	 */
	private static ModelRestaurante mHotel;
	private TabLayout tabLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hotel_main);
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		assert toolbar != null;
		toolbar.setTitle(R.string.no_title);
		toolbar.setNavigationIcon(R.drawable.close);
		setSupportActionBar(toolbar);
		
		mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);
		
		// setStatusBarColor only takes effect with the system-bar-background flag set, and both
		// exist from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}
		
		viewPager = (ViewPager) findViewById(R.id.container_restaurant);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The tabs are built from the pager adapter's page titles, so they only appear once init
		// sets an adapter.
		tabLayout.setupWithViewPager(viewPager);
		
		try {
			initUI(getIntent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNewIntent(@NonNull Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return this intent, not the one that started the
		// activity.
		setIntent(intent);
		try {
			initUI(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initUI(@NonNull Intent intent) throws JSONException {
		
		// Missing extras become an empty bundle, so the key checks below need no null check; with
		// no id at all, the flow stops at an error dialog.
		if (intent.getExtras() != null) {
			mBundle = intent.getExtras();
		} else {
			mBundle = new Bundle();
		}
		
		if (mBundle.containsKey("hotel_restaurante_id")) {
			_hotel_id = mBundle.getString("hotel_restaurante_id");
		}
		
		if (_hotel_id == null) {
			onCreateDialog("No es posible continuar, faltan parametros");
		} else {
			// The local store is tried first; only a miss triggers the network request, whose
			// success path ends in the same nextStep.
			mHotel = DataRestaurante.findById(this, _hotel_id);
			_Fragment = mBundle.getString("Fragment", MenuRestauranteFragment.class.getName());
			if (mHotel != null) {
				nextStep();
			} else {
				loadHotel();
			}
		}
	}
	
	private void loadHotel() {
		Responser<ModelRestaurante> responser = new Responser<ModelRestaurante>() {
			@Override
			public void onSuccess(ModelRestaurante response) {
				// The fetched record is stored, so the next visit finds it locally.
				DataRestaurante.insert(HotelMainActivity.this, response);
				mHotel = response;
				nextStep();
			}
			
			@Override
			public void onError(int code, String message, String error) {
				onCreateDialog(message);
				Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
			}
		};
		
		GsonRequest<ModelRestaurante> gsonRequest = new GsonRequest<>(API.getRestaurante(_hotel_id), ModelRestaurante.class, responser, SessionManager.mContext);
		// Volley's response cache is turned off, so each miss in the local store goes to the
		// server.
		gsonRequest.setShouldCache(false);
		mRequestQueue.addToRequestQueue(gsonRequest);
		
	}
	
	/**
	 * With tabs, the pager is rebuilt. Without tabs, the old adapter is told of the change and
	 * detached, then pages and tabs are cleared, so no earlier restaurant's content stays on
	 * screen.
	 */
	private void nextStep() {
		if (preInit()) {
			init();
		} else {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				viewPager.setAdapter(null);
			}
			
			viewPager.removeAllViews();
			tabLayout.removeAllTabs();
		}
	}
	
	private boolean preInit() {
		boolean hasTabs = false;
		// The banner is filled before the tab check, so it shows even when the record has no tabs.
		initBanner();
		
		mTabs = new ArrayList<>();
		mTabs.clear();
		
		hasTabs = mHotel.isWithTabs();
		
		if (!hasTabs) {
			return hasTabs;
		}
		
		if (mHotel.getMenu()) {
			MenuRestauranteFragment fragment = new MenuRestauranteFragment();
			// The activity's own extras bundle object becomes the menu fragment's arguments, so
			// the key changes made here also show in mBundle.
			mBundle.remove("hotel_id");
			mBundle.putString("restaurante_id", _hotel_id);
			fragment.setArguments(mBundle);
			mTabs.add(new TabsModel(getString(R.string.tab_menu), fragment));
		}
		
		if (mHotel.getEventos()) {
			// Order matters: the menu tab is added first, so with both enabled the menu is page 0
			// and events is page 1.
			mTabs.add(new TabsModel(getString(R.string.tab_evento), new EventosRestauranteFragment(mHotel)));
		}
		return hasTabs;
	}
	
	private void initBanner() {
		setImageUrl((ImageView) findViewById(R.id.restaurante_logo), mHotel.getLogo(), true);
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				RelativeLayout portada = (RelativeLayout) findViewById(R.id.portada);
				Drawable d = new BitmapDrawable(getResources(), response);
				portada.setBackground(d);
			}
		};
		
		// A width and height of 0 tell Volley not to scale the cover down; with no error listener,
		// a failed load leaves the previous background in place.
		ImageRequest request = new ImageRequest(mHotel.getPortada(), listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
		VolleyUtils.getInstance().getRequestQueue().add(request);
		
		ImageView opened = (ImageView) findViewById(R.id.is_open);
		TextView openedLabel = (TextView) findViewById(R.id.is_open_label);
		
		if (mHotel.getAbierto()) {
			opened.setImageResource(R.drawable.open);
			openedLabel.setText(getResources().getString(R.string.restaurante_label_abierto));
		} else {
			opened.setImageResource(R.drawable.closed);
			openedLabel.setText(getResources().getString(R.string.restaurante_label_cerrado));
		}
		
		// Set again on each nextStep; a click goes to the base class's onScan.
		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScan();
			}
		});
	}
	
	private void init() {
		String selected;
		
		// An unknown class name falls back to the menu tab.
		if (_Fragment.equals(_Menu)) {
			selected = getString(R.string.tab_menu);
		} else if (_Fragment.equals(_Eventos)) {
			selected = getString(R.string.tab_evento);
		} else {
			selected = getString(R.string.tab_menu);
		}
		
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		mAdapter = new HotelPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		
		// Tabs are matched by title, so if the requested tab is not among the pages (say events
		// was requested but only the menu is enabled), nothing is selected and the pager stays on
		// page 0.
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).getTitle().equals(selected)) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (tab != null) {
					tab.select();
				}
				break;
			}
		}
	}
	
	private class HotelPagerAdapter extends FragmentPagerAdapter {
		
		HotelPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Pages are told apart by restaurant too, so another restaurant's fragments are not reused,
		 * and a rotation gets back the same restaurant's.
		 */
		@Override
		public long getItemId(int position) {
			// The hash fills the high 32 bits and the position the low ones: a hash of 1 at
			// position 1 gives 4294967297.
			return ((long) _hotel_id.hashCode() << 32) + position;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment object on each call; the pager only calls this when it
			// holds no fragment under getItemId for that position.
			return mTabs.get(position).getFragment();
		}
		
		@Override
		public int getCount() {
			return mTabs.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).getTitle();
		}
	}
}
