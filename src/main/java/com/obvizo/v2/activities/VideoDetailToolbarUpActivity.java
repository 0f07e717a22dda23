package com.obvizo.v2.activities;

/** The video pager of a section whose detail template is the toolbar-up one. */
public class VideoDetailToolbarUpActivity extends VideoDetailActivity {
}
