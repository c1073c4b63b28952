/*
 * Search page view. The constructor inflates the layout, collects the tag buttons, focuses the
 * search box and fetches tags. The search button and tag clicks both lead to
 * loadSearchResultAsync, which cleans the keywords, hides the tags, shows the indicator and
 * queries the remote proxy resolved from Ioc. That callback either binds the books into a fresh
 * SingleShelfAdapter or calls updateViewState, which chooses between the empty/error area and the
 * list based on the adapter's item count. Clicking an item opens BookDetailActivity.
 */
package com.beldarel.bbreader.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.controls.Indicator;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.search.TagEntity;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.bbreader.modules.shelf.BookDetailActivity;
import com.beldarel.bbreader.modules.shelf.SingleShelfAdapter;
import com.beldarel.readeroid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchView extends RelativeLayoutEx{
	private ViewGroup areaTags;
	/**
	 * The adapter of bound data
	 */
	protected SingleShelfAdapter dataAdapter;
	private ListView lvSearchResult;
	private EditText etSearchBox;
	private View areaEmpty;
	private ImageView ivHolder;
	private Indicator indicator;
	/**
	 * Filled in layout order by registerTagBtnsFromParent; bindTags pairs button i with tag i.
	 */
	private List<Button> tagBtns = new ArrayList<Button>();
	private InputMethodManager inputMethodManager;
	
	public SearchView(Context context) {
		super(context);
		
		initialize();
	}
	
	/**
	 * Fills the buttons in order: with 3 buttons and 5 tags, the first loop stops after 3 and tags
	 * 3 and 4 get no button; with 5 buttons and 2 tags, the second loop hides buttons 2 to 4. Each
	 * shown button keeps its TagEntity as its view tag, which the click handler reads.
	 */
	private void bindTags(final List<TagEntity> tags){
		this.runOnDispatcher(new Runnable() {
			@Override
			public void run() {
				int tagSize = tags.size();
				int i = 0;
				for(; i < tagSize; i++){
					if(i + 1 > tagBtns.size()){
						break;
					}
					
					Button tagBtn = tagBtns.get(i);
					TagEntity tagEntity = tags.get(i);
					tagBtn.setVisibility(VISIBLE);
					tagBtn.setText(tagEntity.getTagName());
					tagBtn.setTag(tagEntity);
				}
				
				for(i = tags.size(); i < tagBtns.size(); i++){
					tagBtns.get(i).setVisibility(GONE);
				}
			}
		});
	}
	
	private void initialize(){
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(getContext()).inflate(R.layout.page_search, this);
		areaTags = (ViewGroup)findViewById(R.id.areaTags);

		// This must run before loadTagsAsync so that tagBtns is filled when the tags arrive; it
		// walks nested groups and registers every Button it finds.
		registerTagBtnsFromParent(areaTags);
		
		lvSearchResult = (ListView)findViewById(R.id.lvSearchResult);
		// The header takes list position 0, so list positions run one ahead of adapter positions.
		lvSearchResult.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.item_layout_simpleheader,null));
		etSearchBox = (EditText)findViewById(R.id.etSearchBox);
		findViewById(R.id.btnGoSearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String searchWord = etSearchBox.getText().toString();
				if(!validate(searchWord)){
					MessageNotifyToolkit.showToast(R.string.tip_search_wrongkeyword);
					return;
				}
				
				loadSearchResultAsync(searchWord);
			}
		});
		areaEmpty = findViewById(R.id.areaEmpty);
		ivHolder = (ImageView)findViewById(R.id.ivHolder);
		
		indicator = (Indicator)findViewById(R.id.ctlIndicator);
		
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if(position < 1){
					return;
				}
				// Passes the entity under the key "book_entity", which BookDetailActivity reads
				// back as a serializable extra.
				final Activity act = getActivity();
				Intent intent = new Intent(act, BookDetailActivity.class);
				final BookEntity bookItem = dataAdapter.getItem(position - 1);
				intent.putExtra("book_entity", bookItem);
				act.startActivity(intent);
			}
		});
		
		// About 200 ms after construction, this focuses the search box and asks for the soft
		// keyboard implicitly; the Handler uses the looper of the thread that builds the view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				etSearchBox.requestFocus();
				inputMethodManager.showSoftInput(etSearchBox, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
		
		loadTagsAsync();		
	}
	
	/**
	 * Only empty text is rejected, so a string of spaces passes and is trimmed later. One phrase
	 * also pops a tip dialog, but the method still returns true.
	 */
	protected boolean validate(String searchWord) {
		if(TextUtils.isEmpty(searchWord)){
			return false;
		}
		if(searchWord.contains("microsoft fuck google")){
			MessageNotifyToolkit.showTipDialog("10004", "Your Potenial, Our Passion!", null);
		}
		return true;
	}

	private void registerTagBtnsFromParent(ViewGroup container){
		int childCount = container.getChildCount();
		for(int i = 0; i < childCount; i++){
			View child = container.getChildAt(i);
			if(child instanceof ViewGroup){
				registerTagBtnsFromParent((ViewGroup)child);
			}
			else if(child instanceof Button){
				registerTagBtn((Button)child);
			}
		}
	}
	
	private void registerTagBtn(final Button btnTag){
		btnTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View sender) {
				// Reads the TagEntity that bindTags stored on this button.
				onClickTag((TagEntity)btnTag.getTag());
			}
		});
		tagBtns.add(btnTag);
	}
	
	protected void onClickTag(final TagEntity tagEntity){
		loadSearchResultAsync(tagEntity.getKeyword());
	}
	
	/**
	 * Shows the tag area and requests the tags; on error only updateViewState runs, so the buttons
	 * keep their layout state.
	 */
	public void loadTagsAsync(){
		areaTags.setVisibility(VISIBLE);
		IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);
		
		remoteSrvProxy.queryTags(new Action<RemoteResult<List<TagEntity>>>() {
			public void execute(RemoteResult<List<TagEntity>> result) {
				if(result.hasError()){
					updateViewState();
				}
				else{
					List<TagEntity> tags = result.getResult();
					bindTags(tags);
				}
			};
		});
	}
	
	/**
	 * Writes the cleaned keywords back into the box, so a tag click also shows its keyword there.
	 * It then hides the tags and shows the indicator before querying; the callback hides the
	 * indicator on both outcomes.
	 */
	public void loadSearchResultAsync(String keywords){
		String s = filteKeywords(keywords);
		etSearchBox.setText(s);
		areaTags.setVisibility(GONE);
		showIndicator();
		IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);
		remoteSrvProxy.querySearchResults(s, new Action<RemoteResult<BooksItemList>>() {
			public void execute(RemoteResult<BooksItemList> result) {
				hideIndicator();
				if(result.hasError()){
					updateViewState();
				}
				else {
					BooksItemList responseResult = result.getResult();
					bindSearchResult(responseResult.getBookItems());
				}
			}
		});
	}
	
	private String filteKeywords(String keywords){
		// Trims both ends and collapses each run of spaces into one, so "  a   b " becomes "a b";
		// tabs and other whitespace are left as they are.
		return keywords.trim().replaceAll(" +", " ");
	}
	
	/**
	 * The choice depends on the adapter's content, not on an error flag. With no adapter or zero
	 * items, the empty area with the network-error image is shown and the list is hidden; this
	 * also happens after a successful search that finds no books. Otherwise the keyboard is hidden
	 * and the list is shown.
	 */
	protected void updateViewState(){
		this.runOnDispatcher(new Runnable() {
			@Override
			public void run() {
				if(dataAdapter == null || dataAdapter.getCount() == 0){
					areaEmpty.setVisibility(View.VISIBLE);
					ivHolder.setImageResource(R.drawable.img_network_err);
					lvSearchResult.setVisibility(View.GONE);
				}else{
					etSearchBox.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(
							etSearchBox.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					areaEmpty.setVisibility(View.GONE);
					ivHolder.setImageBitmap(null);
					lvSearchResult.setVisibility(View.VISIBLE);
				}
			}
		});		
	}
	
	protected void hideIndicator(){
		this.runOnDispatcher(new Runnable() {
			@Override
			public void run() {
				indicator.setVisibility(View.GONE);
				indicator.stopIndicator();
			}
		});
	}
	
	/**
	 * hideIndicator is called from the remote callback, so both indicator changes go through
	 * runOnDispatcher.
	 */
	private void showIndicator(){
		this.runOnDispatcher(new Runnable() {
			@Override
			public void run() {
				indicator.setVisibility(View.VISIBLE);
				indicator.beginIndicator();
			}
		});
	}
	
	public void bindSearchResult(final List<BookEntity> searchResult)
	{
		this.runOnDispatcher(new Runnable() {
			public void run() {
				// Each search builds a new adapter, so results replace the previous ones rather
				// than being added to them; updateViewState then sees the new count.
				dataAdapter = new SingleShelfAdapter(getContext());
				for (BookEntity searchItem : searchResult) {
					dataAdapter.add(searchItem);
				}
				lvSearchResult.setAdapter(dataAdapter);
				updateViewState();
			}
		});
		
	}
	
}
