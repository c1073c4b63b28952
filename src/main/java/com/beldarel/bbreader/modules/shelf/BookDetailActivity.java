/*
 * Shows one book. onCreate reads the BookEntity that SearchView sends under "book_entity" and
 * binds it to a new BookDetailView before making that view the content. onStart, which always
 * follows onCreate, then notifies the view every time the activity starts.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Intent;
import android.os.Bundle;

import com.beldarel.bbreader.BrActivityBase;
import com.beldarel.bbreader.data.entities.book.BookEntity;

/**
 * An activity to display the details of a single book
 *
 */
public class BookDetailActivity extends BrActivityBase {
	private BookDetailView bookDetailView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without this extra the result is null, which is passed to bindData as it is.
		BookEntity bookEntity = (BookEntity)intent.getSerializableExtra("book_entity");
		
		bookDetailView = new BookDetailView(this);
		bookDetailView.bindData(bookEntity);
		setContentView(bookDetailView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		bookDetailView.onViewActived();
	}
	
	
}
