package com.cloud.reader.zone.account;

import com.cloud.reader.BaseActivity;

/** The plainest screen: its title shows in the action bar the manifest gives it. */
public class InputPhoneNumberActivity extends BaseActivity {
}
