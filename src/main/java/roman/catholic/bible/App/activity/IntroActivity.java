/*
 * Shows a paged introduction whose pages depend on which permissions the launching intent reports
 * as granted and on stored settings. onCreate reads the extras and preferences, builds a list of
 * page ids, and hands that list to the pager adapter. The tab strip follows the pager. A single
 * button moves forward one page and, on the last page, asks the settings helper to open the next
 * screen. onResume applies a font scale derived from the stored font size.
 */
package roman.catholic.bible.App.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ChapterPagerAdapter;
import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.R;

/**
 * Intro Activity
 */
public class IntroActivity extends BaseActivity {

	private ViewPager pager;
	private Button nextButton;
    /**
     * Filled from the launching intent's extras. Any flag missing there stays false, so its page
     * is shown whenever its other condition also holds.
     */
    private boolean permLocation, permState, permOverlay, permChinese, permXiaomi;
    private boolean isChinese = false, isXiaomi = false;
    /**
     * If prefs is null these stay 0, which drops pages 1 to 3 and leaves the font scale at 1.0.
     */
    private int findSetting, stateSetting, pageCount, fontSize;
    private List<Integer> pageIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whatso_breach);
        settings.applyWindowStyle(appContext, getWindow());
        if (analytics !=null) analytics.logScreen(this,"Intro");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	if (!extras.isEmpty()) {
        		permLocation = extras.getBoolean("Perm_Location");
        		permState = extras.getBoolean("Perm_State");
        		permOverlay = extras.getBoolean("Perm_Overlay");
        		permChinese = extras.getBoolean("Perm_Chinese");
        		permXiaomi = extras.getBoolean("Perm_Xiaomi");
        		isChinese = extras.getBoolean("Is_Chinese");
        		isXiaomi = extras.getBoolean("Is_Xiaomi");
			}
        }
        if (prefs != null) {
           findSetting = prefs.getInt("find", Integer.parseInt(getString(R.string.ysanctuShjme)));
           stateSetting = prefs.getInt("state", Integer.parseInt(getString(R.string.xoracleBeams)));
           fontSize = prefs.getInt("fontSize", 0);
		}

        // Only show the pages whose permission is still missing
        pageIds.add(0);
        // Page ids 0 and 6 are always added. Example: location missing with find setting 1,
        // everything else granted, and neither device flag set gives ids [0, 1, 6].
        if (!permLocation && findSetting == 1) pageIds.add(1);
        if (!permState && stateSetting == 1) pageIds.add(2);
        if (!permOverlay && stateSetting == 1) pageIds.add(3);
        if (isChinese && !permChinese) pageIds.add(4);
        if (isXiaomi && !permXiaomi) pageIds.add(5);
        pageIds.add(6);

		pager = findViewById(R.id.rdoctrinNumbere);
		TabLayout tabLayout = findViewById(R.id.tabs);
		
		nextButton = findViewById(R.id.button);
		
		ChapterPagerAdapter adapter = new ChapterPagerAdapter(getSupportFragmentManager(), 1, pageIds);
		pager.setAdapter(adapter);
		tabLayout.setupWithViewPager(pager);
		// This is the page count, not an index; the last page is pageCount - 1.
		pageCount = adapter.getCount();
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opening the next screen needs both the finishing label and the last position.
		        // The label only switches once the last page has been selected.
		        if (nextButton.getText().toString().equals(getResources().getString(R.string.kcoursesBitter)) && (pager.getCurrentItem() + 1) == pageCount) {
		        	settings.openScreen(appContext, "IntroActivity");
		        } 
				if(pager.getCurrentItem() < pageCount) {
		        pager.setCurrentItem(pager.getCurrentItem()+1);
				}
			}
		});
        
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {

	            // This only runs when the page changes, so the button keeps its layout text until
	            // the first swipe or tap.
	            if (position == (pageCount - 1)) {
	            	nextButton.setText(R.string.kcoursesBitter);
	            }
	            else {
	            	nextButton.setText(R.string.steachZfvs);
	            }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        // The digits of fontSize become the decimal part of the scale: 2 gives "1.2f", parsed as
        // 1.2, and 0 gives 1.0.
        String newSize = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(newSize));
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
