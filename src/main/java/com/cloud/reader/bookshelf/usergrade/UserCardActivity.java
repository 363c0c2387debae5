package com.cloud.reader.bookshelf.usergrade;

import com.cloud.reader.BaseActivity;

/** The plainest screen: its title shows in the action bar the manifest gives it. */
public class UserCardActivity extends BaseActivity {
}
