package com.obvizo.v2.activities;

/** The video pager of a section whose detail template is the toolbar-android one. */
public class VideoDetailToolbarAndroidActivity extends VideoDetailActivity {
}
