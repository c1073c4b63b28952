/*
 * Reader overlay menu inflated from a layout; it forwards button clicks and seek-bar events to
 * public callback fields that its owner fills in. The listeners read those fields only when an
 * event fires, so they may be set after construction but must be non-null before the user touches
 * the menu. show first calls updateViewData, which reads the StyleSaveUtil given to
 * setReadingConfigProvider, so that provider must be set before the first show. hide sets the view
 * to GONE and then runs onHideEventRaised.
 */
package com.beldarel.bbreader.modules.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmerel.wjc.bbreader.activity.utils.DisplayUtil;
import com.evmerel.wjc.bbreader.activity.utils.StyleSaveUtil;
import com.evmerel.wjc.bbreader.utils.Constants;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.readeroid.R;

public class FeatureMenu extends RelativeLayoutEx {
	/**
	 * Shared by all ten option buttons; the receiver tells them apart by the view it is passed.
	 */
	public View.OnClickListener mOptClickListener;
	public SeekBar mSeekBar;
	public Button mBtnLand;
	public Button mBtnPort;
	public Button mBtnDay;
	public Button mBtnNight;
	public Button mBtnFontLarge;
	public Button mBtnFontMiddle;
	public Button mBtnFontSmall;
	public Button mBtnLightMore;
	public Button mBtnLightMiddle;
	public Button mBtnLightLess;
	public TextView mPercent;
	/**
	 * Run by hide after the menu has become GONE.
	 */
	public Runnable onHideEventRaised;
	/**
	 * Gets all three events of mSeekBar through the wrapper listener; because the wrapper reads
	 * this field on every event, it can be replaced without registering again.
	 */
	public SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
	public Runnable backAction;
	public Runnable chaptersAction;
	public Runnable bookmarksAction;
	
	public FeatureMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initialize();		
	}
	
	public FeatureMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();		
	}	
	
	
	/**
	 * Read only by updateViewData.
	 */
	public StyleSaveUtil sst;
	public void setReadingConfigProvider(StyleSaveUtil sst){
		this.sst = sst;
	}
	/**
	 * The layout is inflated with this view as its parent, which is why findViewById on this view
	 * finds the menu's children.
	 */
	private void initialize() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		inflater.inflate(R.layout.reader_popup_menu, this);
		findViewById(R.id.reader_back).setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View arg0) {
				backAction.run();
			}
		});
		findViewById(R.id.reader_catalog).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				chaptersAction.run();
			}
		});
		findViewById(R.id.reader_mark).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				bookmarksAction.run();
			}
		});
		// A tap on the blank area closes the menu through hide, so onHideEventRaised also runs.
		findViewById(R.id.areaBlank).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		
		mBtnLand = (Button) findViewById(R.id.reader_opt_land);
		mBtnLand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);
			}
		});
		mBtnPort = (Button) findViewById(R.id.reader_opt_port);
		mBtnPort.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);				
			}
		});
		mBtnDay = (Button) findViewById(R.id.reader_opt_day_mode);
		mBtnDay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);
			}
		});
		mBtnNight = (Button) findViewById(R.id.reader_opt_night_mode);
		mBtnNight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);
				
			}
		});
		mSeekBar = (SeekBar) findViewById(R.id.reader_progress);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeekBarChangeListener.onStopTrackingTouch(seekBar);
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekBarChangeListener.onStartTrackingTouch(seekBar);
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				mSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
			}
		});
		
		mBtnFontLarge = (Button) findViewById(R.id.reader_opt_font_large);
		mBtnFontLarge.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);
			}
		});
		mBtnFontMiddle = (Button) findViewById(R.id.reader_opt_font_middle);
		mBtnFontMiddle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOptClickListener.onClick(v);
			}
		});
		mBtnFontSmall = (Button) findViewById(R.id.reader_opt_font_small);
		mBtnFontSmall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mOptClickListener.onClick(v);
			}
		});
		
		mBtnLightMore = (Button) findViewById(R.id.reader_opt_light_more);
		mBtnLightMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mOptClickListener.onClick(v);

			}
		});
		mBtnLightMiddle = (Button) findViewById(R.id.reader_opt_light_middle);
		mBtnLightMiddle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mOptClickListener.onClick(v);

			}
		});
		mBtnLightLess = (Button) findViewById(R.id.reader_opt_light_less);
		mBtnLightLess.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mOptClickListener.onClick(v);
			}
		});
		mPercent = (TextView) findViewById(R.id.reader_lbl_progress);
	}
	/**
	 * The background changes first, then the view is cast to Button, so passing a non-Button view
	 * throws after its background has already changed.
	 */
	public void setChecked(View view, boolean isChecked) {
		view.setBackgroundColor(isChecked ? getResources().getColor(
				R.color.clr_reader_menu_bg_checked) : getResources().getColor(
				R.color.clr_reader_menu_bg_unchecked));
		((Button) view).setTextColor(isChecked ? getResources().getColor(
				R.color.clr_reader_menu_text_checked) : getResources().getColor(
				R.color.clr_reader_menu_text_unchecked));
	}
	
	public void hide(){
		setVisibility(View.GONE);
		onHideEventRaised.run();
	}
	
	/**
	 * The checked states are refreshed before the menu becomes visible.
	 */
	public void show(){
		updateViewData();
		setVisibility(View.VISIBLE);
	}
	
	public boolean isShowing()
	{
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Marks one button in each group from the saved settings; if the orientation matches neither
	 * SCREEN_PORT nor SCREEN_LAND, both orientation buttons keep their old state.
	 */
	public void updateViewData(){
		// 横竖屏
		if (sst.getScreenswitch().equals(Constants.SCREEN_PORT)) {
			setChecked(mBtnLand, false);
			setChecked(mBtnPort, true);
			
		} else if (sst.getScreenswitch().equals(Constants.SCREEN_LAND)) {
			setChecked(mBtnLand, true);
			setChecked(mBtnPort, false);

		}
		// 字体
		int fontsize = sst.getFontsize();
		// Only exact matches pick Large or Small; any other size, for example one between the two,
		// marks Middle.
		if (fontsize == DisplayUtil.getFontBig( this.getContext() )) {
			setChecked(mBtnFontMiddle, false);

			setChecked(mBtnFontLarge, true);
			setChecked(mBtnFontSmall, false);
			
		} else if (fontsize == DisplayUtil.getFontSmall( this.getContext())) {
			setChecked(mBtnFontMiddle, false);
			setChecked(mBtnFontLarge, false);
			setChecked(mBtnFontSmall, true);
			
		} else {
			setChecked(mBtnFontMiddle, true);
			setChecked(mBtnFontLarge, false);
			setChecked(mBtnFontSmall, false);
		}
		// 亮度
		int light = sst.getlight();
		// Brightness 51 or above marks More, exactly 50 marks Middle, and 49 or below marks Less.
		if (light > 50) {
			setChecked(mBtnLightMore, true);
			setChecked(mBtnLightMiddle, false);
			setChecked(mBtnLightLess, false);
			
		} else if (light == 50) {
			setChecked(mBtnLightMore, false);
			setChecked(mBtnLightMiddle, true);
			setChecked(mBtnLightLess, false);
			
		} else {
			setChecked(mBtnLightMore, false);
			setChecked(mBtnLightMiddle, false);
			setChecked(mBtnLightLess, true);
		}
		// 夜间
		if (sst.getreadbg() != 1) {
			// Any read background other than 1 counts as day mode; only 1 marks night.
			setChecked(mBtnDay, true);
			setChecked(mBtnNight, false);
		} else {
			setChecked(mBtnDay, false);
			setChecked(mBtnNight, true);
		}
	}
	
	/**
	 * Shows the marked_added icon on reader_mark when true, and the plain marked icon otherwise.
	 */
	public void setBookMarkAdded(boolean hasAdded){
		if(hasAdded){
			super.setImageBitmap(R.id.reader_mark, R.drawable.marked_added);
		}
		else{
			super.setImageBitmap(R.id.reader_mark, R.drawable.marked);
		}
	}
	
}
