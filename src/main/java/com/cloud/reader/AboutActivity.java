package com.cloud.reader;

/** The plainest screen: its title shows in the action bar the manifest gives it. */
public class AboutActivity extends BaseActivity {
}
