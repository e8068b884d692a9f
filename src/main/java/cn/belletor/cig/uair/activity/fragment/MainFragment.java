/*
 * Hosts a four-tab bottom bar whose radio buttons switch among child fragments that share one
 * container, plus two tap-to-dismiss help overlays. onCreateView restores the saved tab index and
 * wires the views and listeners. It then calls initFragment, which builds and adds all four
 * children, and showFragment, which shows the chosen child and hides the others. The tab index in
 * nCurrentTab and the SparseArray keyed by tab constant are the state that every click handler and
 * public method reads. The attention child's selected item decides which city the AQI and map tabs
 * display, so that child must exist before any tab is shown.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.util.DoubleClickGuard;

import java.util.List;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.util.LogUtil;

public class MainFragment extends BaseFragment {
	
	/**
	 * Tab constants are both the keys of mapFragment and the value saved under KEY_CURRENT_TAB, so
	 * they must stay distinct.
	 */
	private static final int TAB_THERMODYNAMIC = 2;
	private static final int TAB_FOOTMARK = 3;
	private static final int TAB_AQI = 1;
	
	public static final int TAB_ATTENTION = 0;
	private static final String KEY_CURRENT_TAB = "current_tab";
	private int nCurrentTab = TAB_ATTENTION;
	private RadioButton btn_attention;
	private RadioButton btn_aqi_detail;
	private RadioButton btn_thermodynamic;
	private RadioButton btn_footmark;
	private SparseArray<Fragment> mapFragment;
	private View layout_heat_map_help;
	private View layout_heat_map_help_top;
	private View layout_heat_map_help_center;
	private View layout_heat_map_help_bottom;
	private RelativeLayout mAttentionHelpLayout;
	/**
	 * Static copy of the attention child's selected item, refreshed every time showFragment runs,
	 * so other classes can read it without a fragment reference.
	 */
	public static int CurrentItem = 0;
	
	public static int getCurrentItem() {
		return CurrentItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_main, null);
		if (savedInstanceState != null) {
			// Restores the tab last written by onSaveInstanceState, so a recreated fragment
			// reopens on the same tab; attention is the fallback.
			nCurrentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_ATTENTION);
		} else {
			nCurrentTab = TAB_ATTENTION;
		}

		initView(view);
		setListeners();
		// The map must exist before initFragment fills it; the capacity of 4 matches the four
		// tabs.
		mapFragment = new SparseArray<Fragment>(4);
		// Order matters: showFragment casts and calls the attention entry unconditionally, so
		// initFragment must fill the map first.
		initFragment(nCurrentTab);
		showFragment(nCurrentTab);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_CURRENT_TAB, nCurrentTab);
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the attention child receives forwarded results; the other tabs get none from this
		// method.
		Fragment fragment = mapFragment.get(TAB_ATTENTION);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Maps a tab constant to a new child instance; any other id returns null.
	 */
	private Fragment newFragment(int id) {
		Fragment fragment = null;
		switch (id) {
		case TAB_ATTENTION:
			fragment = new AttentionFragment();
			break;

		case TAB_AQI:
			fragment = new AQIDetailFragment();
			break;

		case TAB_THERMODYNAMIC:
			// The map tab starts on the first cached city, so the cache must hold at least one
			// area or get(0) throws; showFragment later retargets it to the attention selection.
			List<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
			CityArea area = cityAreas.get(0);
			Log.d("XCity", area.getCityname());
			fragment = AirMapFragment.newInstance(area.getCityname(),
					area.getAreaid());
			break;

		case TAB_FOOTMARK:
			fragment = new WeatherRecorderFragment();
			break;
		}
		return fragment;
	}

	/**
	 * Removes any children the child manager still holds, for example ones restored after
	 * recreation, then adds fresh instances of all four tabs in one transaction and leaves only
	 * the requested one visible.
	 */
	private void initFragment(int id) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments){
				ft.remove(fragment);
			}
		}
		
		Fragment fAttention = newFragment(TAB_ATTENTION);
		Fragment fAqi = newFragment(TAB_AQI);
		Fragment fThermodynamic = newFragment(TAB_THERMODYNAMIC);
		Fragment fFootmark = newFragment(TAB_FOOTMARK);
		mapFragment.put(TAB_ATTENTION, fAttention);
		mapFragment.put(TAB_AQI, fAqi);
		mapFragment.put(TAB_THERMODYNAMIC, fThermodynamic);
		mapFragment.put(TAB_FOOTMARK, fFootmark);
		
		ft.add(R.id.layout_container, fFootmark);
		ft.add(R.id.layout_container, fAqi);
		ft.add(R.id.layout_container, fThermodynamic);
		ft.add(R.id.layout_container, fAttention);

		switch (id) {
		case TAB_ATTENTION:
			ft.hide(fThermodynamic);
			ft.hide(fAqi);
			ft.hide(fFootmark);
			ft.show(fAttention);
			break;
		case TAB_AQI:
			ft.hide(fAttention);
			ft.hide(fAqi);
			ft.hide(fThermodynamic);
			ft.hide(fFootmark);
			ft.show(fAqi);
			// no break: continues into the thermodynamic case; showFragment() sets the final tab
		case TAB_THERMODYNAMIC:
			ft.hide(fAttention);
			ft.hide(fAqi);
			ft.hide(fFootmark);
			ft.show(fThermodynamic);
			break;
		case TAB_FOOTMARK:
			ft.hide(fAttention);
			ft.hide(fAqi);
			ft.hide(fThermodynamic);
			ft.show(fFootmark);
			break;
		default:
			ft.hide(fThermodynamic);
			ft.hide(fAqi);
			ft.hide(fFootmark);
			ft.show(fAttention);
			break;
		}

		// The state-loss commit lets this run even after state was saved, and
		// executePendingTransactions applies it at once, so the children are attached before
		// showFragment runs right after.
		ft.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	private void initView(View view) {
		btn_attention = (RadioButton) view.findViewById(R.id.btn_attention);
		btn_aqi_detail = (RadioButton) view.findViewById(R.id.btn_aqi_detail);
		btn_thermodynamic = (RadioButton) view
				.findViewById(R.id.btn_thermodynamic);
		btn_footmark = (RadioButton) view
				.findViewById(R.id.btn_footmark);
		mAttentionHelpLayout = (RelativeLayout) view.findViewById(R.id.layout_attentionHelp);
		layout_heat_map_help = view.findViewById(R.id.layout_heat_map_help);
		layout_heat_map_help_top = view.findViewById(R.id.layout_heat_map_help_top);
		layout_heat_map_help_center = view.findViewById(R.id.layout_heat_map_help_center);
		layout_heat_map_help_bottom = view.findViewById(R.id.layout_heat_map_help_bottom);
		layout_heat_map_help.setVisibility(View.GONE);
		mAttentionHelpLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that the guard reports as double clicks are ignored, leaving the overlay
				// visible.
				if (!DoubleClickGuard.isDoubleClick()) {
					mAttentionHelpLayout.setVisibility(View.GONE);
				}
			}
		});
		layout_heat_map_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_heat_map_help.setVisibility(View.GONE);
			}
		});
		// Syncs the radio buttons to the restored tab; nCurrentTab is already set when initView is
		// called.
		setChecked(nCurrentTab);
	}
	

	private void setListeners() {
		btn_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already active does nothing, which avoids a redundant
				// transaction; the other three listeners follow the same pattern.
				if (nCurrentTab != TAB_ATTENTION) {
					showFragment(TAB_ATTENTION);
					setChecked(TAB_ATTENTION);
				}
			}

		});

		btn_aqi_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nCurrentTab != TAB_AQI) {
					showFragment(TAB_AQI);
					setChecked(TAB_AQI);
				}
			}

		});

		btn_thermodynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nCurrentTab != TAB_THERMODYNAMIC) {
					showFragment(TAB_THERMODYNAMIC);
					setChecked(TAB_THERMODYNAMIC);
				}
			}

		});
		
		btn_footmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nCurrentTab != TAB_FOOTMARK) {
					showFragment(TAB_FOOTMARK);
					setChecked(TAB_FOOTMARK);
				}
			}

		});

	}

	/**
	 * Checks exactly one button and unchecks the other three; an unknown index changes nothing.
	 */
	private void setChecked(int index) {
		switch (index) {
		case TAB_ATTENTION:
			btn_attention.setChecked(true);
			btn_aqi_detail.setChecked(false);
			btn_thermodynamic.setChecked(false);
			btn_footmark.setChecked(false);
			break;

		case TAB_AQI:
			btn_attention.setChecked(false);
			btn_aqi_detail.setChecked(true);
			btn_thermodynamic.setChecked(false);
			btn_footmark.setChecked(false);
			break;

		case TAB_THERMODYNAMIC:
			btn_attention.setChecked(false);
			btn_aqi_detail.setChecked(false);
			btn_thermodynamic.setChecked(true);
			btn_footmark.setChecked(false);
			break;

		case TAB_FOOTMARK:
			btn_attention.setChecked(false);
			btn_aqi_detail.setChecked(false);
			btn_thermodynamic.setChecked(false);
			btn_footmark.setChecked(true);
			break;

		}
	}

	/**
	 * Creates a child only if its key is missing, then walks every stored child, showing the one
	 * keyed by index and hiding the rest, and pushes per-tab data into the one shown.
	 */
	private void showFragment(int index) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		// Snapshots the attention child's selected item before switching; this requires the
		// attention entry to be present in the map.
		CurrentItem = ((AttentionFragment)mapFragment.get(TAB_ATTENTION)).getCurrentItem();
		nCurrentTab = index;
		// After initFragment all four keys are filled, so this branch only creates a child for an
		// index not yet mapped.
		if (mapFragment.get(index) == null) {
			Fragment frag = newFragment(index);
			mapFragment.put(index, frag);
			ft.add(R.id.layout_container, frag);
		}
		final int size = mapFragment.size();
		int key;
		for (int i = 0; i < size; i++) {
			key = mapFragment.keyAt(i);
			if (key == index) {
				ft.show(mapFragment.get(key));
				if(index == TAB_THERMODYNAMIC){
					// The station help overlay appears only on the first visit to the map tab; the
					// flag set in AppSettings suppresses it afterwards.
					if(!AppSettings.isStationHelped()){
						showStationHelpLayout();
						AppSettings.setStationHelped(true);
					}
					
					AttentionFragment attentionFragment = (AttentionFragment)mapFragment.get(TAB_ATTENTION);
					List<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
					// The map and AQI tabs follow the city selected in the attention tab. For
					// example, if its current item is 2, the third cached CityArea is sent. The
					// item must therefore be a valid index into the cache list.
					CityArea area = cityAreas.get(attentionFragment.getCurrentItem());
					Log.d("TAB_THERMODYNAMIC", area.getCityname());
					((AirMapFragment)mapFragment.get(key)).setCityName(area.getCityname(), area.getAreaid(), area.isLocateCity());
				}
				
				if(index == TAB_AQI){
					AttentionFragment attentionFragment = (AttentionFragment)mapFragment.get(TAB_ATTENTION);
					List<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
					CityArea area = cityAreas.get(attentionFragment.getCurrentItem());
					((AQIDetailFragment)mapFragment.get(key)).setCity(area);
				}
				
				if(index == TAB_ATTENTION){
					// The attention help shows once on the first visit; later visits hide it
					// explicitly, so it can't linger from an earlier show.
					if(!AppSettings.isAttentionHelped()){
						mAttentionHelpLayout.setVisibility(View.VISIBLE);
						AppSettings.setAttentionHelped(true);
					}else{
						mAttentionHelpLayout.setVisibility(View.GONE);
					}
					
				}
				
				// The footmark child is reset every time its tab is shown, not only the first
				// time.
				if(index == TAB_FOOTMARK){
					((WeatherRecorderFragment)mapFragment.get(TAB_FOOTMARK)).resetView();
				}
				
				
			} else {
				ft.hide(mapFragment.get(key));
			}
			
		}
		
		ft.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Heat-map variant shows the center and bottom parts; the top part stays INVISIBLE rather than
	 * GONE, so it still keeps its layout space.
	 */
	public void showHeatMapHelpLayout(){
		layout_heat_map_help.setVisibility(View.VISIBLE);
		layout_heat_map_help_center.setVisibility(View.VISIBLE);
		layout_heat_map_help_bottom.setVisibility(View.VISIBLE);
		layout_heat_map_help_top.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Station variant is the inverse: only the top part shows. showFragment calls it on the first
	 * visit to the map tab.
	 */
	public void showStationHelpLayout(){
		layout_heat_map_help.setVisibility(View.VISIBLE);
		layout_heat_map_help_top.setVisibility(View.VISIBLE);
		layout_heat_map_help_center.setVisibility(View.INVISIBLE);
		layout_heat_map_help_bottom.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Delegates to the attention child; this only works after onCreateView has created and filled
	 * mapFragment.
	 */
	public void toearlyWarnCity(int index){
		AttentionFragment attentionFragment = (AttentionFragment) mapFragment.get(TAB_ATTENTION);
		attentionFragment.toEarlyWarnCity(index);
	}
	
	/**
	 * Builds one semicolon-separated string of the display metrics, such as
	 * "density:2.0;densityDpi:320;...", and logs it at error level.
	 */
	private void printDpi() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		StringBuilder sb = new StringBuilder();
		sb.append("density:").append(dm.density).append(";");
		sb.append("densityDpi:").append(dm.densityDpi).append(";");
		sb.append("scaledDensity:").append(dm.scaledDensity).append(";");
		sb.append("heightPixels:").append(dm.heightPixels).append(";");
		sb.append("widthPixels:").append(dm.widthPixels).append(";");
		sb.append("xdpi:").append(dm.xdpi).append(";");
		sb.append("ydpi:").append(dm.ydpi);
		String dpiInfo = sb.toString();
		LogUtil.e("dpiInfo:" + dpiInfo);
	}

	
	
}
