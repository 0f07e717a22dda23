package com.obvizo.v2.activities;

/** The video pager of a section whose detail template is the classic or the banner one (the default). */
public class VideoDetailClassicActivity extends VideoDetailActivity {
}
