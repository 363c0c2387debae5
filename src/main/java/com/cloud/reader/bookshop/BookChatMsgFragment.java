/*
 * Loads the user's chat messages once the activity exists and lists each one as sender, full-width
 * colon, text. The request goes out through ProtocolClient with the signed-in account, and the
 * answer is parsed into BookChatMsgData. Both answer paths replace the list adapter.
 */
package com.cloud.reader.bookshop;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.cloud.reader.app.AccountHelper;
import com.cloud.reader.zone.personal.PersonalUrls;
import com.obnoren.protocol.binary.BookChatMsgData;
import com.obnoren.protocol.client.ProtocolClient;
import com.obnoren.protocol.client.ProtocolListener;
import com.obnoren.protocol.client.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The user's book chat messages, a plain list. */
public class BookChatMsgFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ProtocolClient.getInstance().requestAsync(PersonalUrls.buildUrl(1050, null), AccountHelper.getAccount(),
				new ResponseParser<BookChatMsgData>(BookChatMsgData.class), new ProtocolListener<BookChatMsgData>() {
					@Override
					public void onError(String url, Object tag, Exception e) {
						// Answers can come after the fragment has left its activity, when
						// getActivity is null. An empty adapter ends the list's loading state with
						// no rows.
						if (isAdded()) {
							setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
						}
					}

					@Override
					public void onSuccess(String url, Object tag, Date date, BookChatMsgData data, boolean fromCache) {
						if (!isAdded()) {
							return;
						}
						List<String> rows = new ArrayList<String>();
						// A null message list shows as an empty list instead of failing.
						if (data.msgList != null) {
							for (BookChatMsgData.Message message : data.msgList) {
								rows.add(message.from + "：" + message.content);
							}
						}
						setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
					}
				});
	}
}
