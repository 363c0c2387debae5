/*
 * Shows a toolbar screen hosting a chat-message fragment in the container view, adding that
 * fragment only on first creation and closing the activity when the toolbar's navigation icon is
 * tapped.
 */
package com.cloud.reader.bookshop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cloud.reader.BaseActivity;
import com.iyunyue.reader.R;

public class BookChatMsgActivity extends BaseActivity {

	private BookChatMsgFragment bookChatMsgFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_chat_msg);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(mOnNavigationClickListener);

		bookChatMsgFragment = new BookChatMsgFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			transaction.add(R.id.container, bookChatMsgFragment);
		}
		// On recreation this commits an empty transaction; allowing state loss avoids an exception
		// if state was already saved.
		transaction.commitAllowingStateLoss();
		// Runs the commit at once, so the fragment is attached before onCreate returns.
		fm.executePendingTransactions();
	}

	/**
	 * Field initializers run before onCreate, so this listener exists when the toolbar is wired
	 * above.
	 */
	private View.OnClickListener mOnNavigationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
