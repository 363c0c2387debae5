package com.cloud.reader.setting;

import com.cloud.reader.BaseActivity;

/** The plainest screen: its title shows in the action bar the manifest gives it. */
public class SettingEx extends BaseActivity {
}
